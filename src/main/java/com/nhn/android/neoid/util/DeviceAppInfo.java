package com.nhn.android.neoid.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device values sent with every API request: os, lang and mcc.
 */
public class DeviceAppInfo {

    private static DeviceAppInfo mBaseInstance;

    public static DeviceAppInfo getBaseInstance() {
        if (mBaseInstance == null) {
            mBaseInstance = new DeviceAppInfo();
        }
        return mBaseInstance;
    }

    public String getOSString(Context context) {
        return "android";
    }

    /**
     * The default locale as language_COUNTRY, for example "en_US", or the language alone when no
     * country is set.
     */
    public String getLocaleString(Context context) {
        Locale locale = Locale.getDefault();
        if (locale.getCountry().length() == 0) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The mobile country code of the SIM operator, or "" when there is none.
     */
    public String getMccString(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = telManager.getSimOperator();
        String mccValue = "";
        if (mccMnc != null && mccMnc.length() > 3) {
            mccValue = mccMnc.substring(0, 3);
        }
        return mccValue;
    }
}
