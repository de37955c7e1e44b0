/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the language and
 * country codes the app passes to LineNoticeConfig, taken from a Locale.
 */
package jp.naver.common.android.notice.util;

import java.util.Locale;

public class LanguageUtil {

    private LanguageUtil() {
    }

    public static String getLanguageCode(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }
}
