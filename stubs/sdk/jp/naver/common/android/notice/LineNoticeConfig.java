/*
 * Stand-in for the LINE notice-board SDK (jp.naver.common.android.notice): the SDK settings the
 * app makes at start and when its language changes. The board uses the language, the board
 * activity and one BoardInfo per category; the rest is kept as given.
 */
package jp.naver.common.android.notice;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jp.naver.common.android.notice.board.model.BoardInfo;
import jp.naver.common.android.notice.model.LineNoticeDomain;
import jp.naver.common.android.notice.model.LineNoticePhase;

public class LineNoticeConfig {
    private static String appId;
    private static LineNoticePhase phase = LineNoticePhase.REAL;
    private static LineNoticeDomain domain = LineNoticeDomain.LINE3RD;
    private static String language;
    private static String country;
    private static String defaultLanguage;
    private static String marketCode;
    private static int notificationOrientation;
    private static Class<? extends Activity> boardActivity;
    private static final Map<String, BoardInfo> boardInfos = new HashMap<String, BoardInfo>();

    private LineNoticeConfig() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setPhase(LineNoticePhase noticePhase) {
        phase = noticePhase;
    }

    public static void setDomain(LineNoticeDomain noticeDomain) {
        domain = noticeDomain;
    }

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setCountry(String countryCode) {
        country = countryCode;
    }

    public static void setDefaultLanguage(String languageCode) {
        defaultLanguage = languageCode;
    }

    public static void setMarketCode(String code) {
        marketCode = code;
    }

    public static void setNotificationOrientation(int orientation) {
        notificationOrientation = orientation;
    }

    // One BoardInfo per category: a later one for the same category replaces the earlier.
    public static void setBoardInfo(BoardInfo info) {
        synchronized (boardInfos) {
            boardInfos.put(info.category, info);
        }
    }

    public static BoardInfo getBoardInfo(String category) {
        synchronized (boardInfos) {
            return boardInfos.get(category);
        }
    }

    public static void setBoardActivity(Class<? extends Activity> activityClass) {
        boardActivity = activityClass;
    }

    public static Class<? extends Activity> getBoardActivity() {
        return boardActivity;
    }
}
