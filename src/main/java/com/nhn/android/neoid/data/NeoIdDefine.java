/*
 * Holds SDK-wide settings. The URL, flag and client id fields are non-final statics, so every read
 * sees their current value. DEVELOPER_VERSION gates the debug logging in the parser and response
 * classes.
 */
package com.nhn.android.neoid.data;

public class NeoIdDefine {

  public static final String LOG_TAG = "NeoIdSDK|";

  public static final String VERSION = "0.0.9";

  public static boolean DEVELOPER_VERSION = false;

  public static String URL_TOKEN_LOGIN = "";
  public static String URL_GET_PROFILE = "";
  public static String URL_CHECK_TOKEN = "";
  public static String URL_REVOKE_TOKEN = "";
  public static String URL_ID_LOGIN = "";
  public static String URL_JOIN = "";

  public static String URLCOND_FINISH = "";

  public static String URLCOND_WEBVIEW_PERMITTED = "";

  public static boolean USE_COOKIE_AUTH = false;

  public static String NEOID_CLIENT_ID = null;

  public static final int TIMEOUT = 10 * 1000;
}
