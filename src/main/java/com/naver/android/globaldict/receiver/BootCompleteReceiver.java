/*
 * Re-issues words-up reminders from the saved settings. It always does so on BOOT_COMPLETED, and
 * on any other broadcast only once more than TIME_INTERVAL milliseconds have passed since the time
 * stored under REGISTER_NOTI_TIME. Before reading that JSON, it stamps the current time and then
 * passes the parsed setting_values to WordsUpUtil.issueWordsUpRemindersBySettings.
 */
package com.naver.android.globaldict.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONObject;

public class BootCompleteReceiver extends BroadcastReceiver {
    /**
     * 重新注册提醒的时间间隔（毫秒）。
     */
    private static final long TIME_INTERVAL = 103680000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRegisteringNoti = false;

        // 开机完成时触发
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            isRegisteringNoti = true;
        } else {
            // A missing key yields 0, so the first non-boot broadcast always registers: the
            // current time minus 0 exceeds the interval.
            long registeredNotiTime = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getLong("REGISTER_NOTI_TIME", 0);

            if ((System.currentTimeMillis() - registeredNotiTime) > TIME_INTERVAL) {
                isRegisteringNoti = true;
            }
        }

        if (isRegisteringNoti) {
            // The time is saved before parsing, so even empty or unparsable settings hold off the
            // next attempt for a full interval.
            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putLong("REGISTER_NOTI_TIME", System.currentTimeMillis());
            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().apply();

            String jsonStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
            LogUtil.d(intent.getAction() + " setting values : " + jsonStr);

            // Null or empty settings skip issuing; parse or issue errors are caught and printed so
            // the receiver does not throw.
            if ((jsonStr != null ? jsonStr.length() : 0) > 0) {
                try {
                    JSONObject settingJsonObj = new JSONObject(jsonStr);
                    WordsUpUtil.issueWordsUpRemindersBySettings(settingJsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
