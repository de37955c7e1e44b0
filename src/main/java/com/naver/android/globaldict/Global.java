package com.naver.android.globaldict;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings. The non-final fields are filled or replaced once in
 * GlobalDictApplication.changeInitialValues from the package name and the manifest's meta-data.
 */
public class Global
{
    /** Manifest meta-data keys read by GlobalDictApplication. */
    public static final String USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW_META_DATA_KEY = "USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW";
    public static final String USER_AGENT_KEY_APP_NAME_FOR_LOG_META_DATA_KEY = "USER_AGENT_KEY_APP_NAME_FOR_LOG";
    public static final String LINE_NOTICE_APP_ID_META_DATA_KEY = "LINE_NOTICE_APP_ID";
    public static final String APP_CODE_META_DATA_KEY = "APP_CODE";

    /** "/%s/" filled with the package name: the app's folder on the SD card. */
    public static String RES_ROOT_PATH = "/%s/";

    /** Filled with RES_ROOT_PATH: the folder the web resources are unpacked into. */
    public static String WEB_RES_ROOT_PATH_URI_HEADER = "file:///mnt/sdcard%swebRes/";

    public static boolean IS_COMPATIBLE_MODE = false;

    public static boolean IS_SMALL_SCREEN = false;

    /** False: word cards keep no level of their own until it is synced from the dictionary. */
    public static boolean IS_DB_INCLUDE_LEVEL_INFO = false;

    public static String USER_AGENT_KEY_APP_NAME_FOR_WEBVIEW = "globaldict";
    public static String USER_AGENT_KEY_APP_NAME_FOR_LOG = "globaldict";
    public static String LINE_NOTICE_APP_ID = "globaldict";
    public static String APP_CODE = "linedict";

    /**
     * Dictionary or direction code to the dicType the dictionary data and the word-card table
     * store. A current dictionary maps to its first direction.
     */
    public static final Map<String, String> DICT_TYPE_MAP = new HashMap<String, String>();

    /** A pronunciation's type "c" to the name the defaultPron setting uses. */
    public static final Map<String, String> PRON_TYPE_MAP = new HashMap<String, String>();

    static
    {
        DICT_TYPE_MAP.put("enid", "1");
        DICT_TYPE_MAP.put("iden", "2");
        DICT_TYPE_MAP.put("enth", "5");
        DICT_TYPE_MAP.put("then", "6");
        DICT_TYPE_MAP.put("e2id", "7");
        DICT_TYPE_MAP.put("ide2", "8");

        PRON_TYPE_MAP.put("1", "US");
        PRON_TYPE_MAP.put("2", "UK");
    }
}
