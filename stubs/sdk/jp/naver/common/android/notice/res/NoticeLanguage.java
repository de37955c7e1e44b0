/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the SDK's own
 * texts, looked up by key. Only the keys the app asks for, in English; any other key is
 * answered with the key itself.
 */
package jp.naver.common.android.notice.res;

import java.util.HashMap;
import java.util.Map;

public class NoticeLanguage {
    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("board_title_notice", "Notice");
        TEXTS.put("board_title_help", "Help");
    }

    private NoticeLanguage() {
    }

    public static String getString(String key) {
        String text = TEXTS.get(key);
        return text != null ? text : key;
    }
}
