/*
 * Static helpers for an Android dictionary app: storage and memory checks, settings, locale and
 * version storage, SIM codes, launcher shortcuts, file deletion and zip extraction. Dictionary
 * type, default pronunciation and the e2id online-pronunciation flag come from one JSON string
 * stored under "setting_values" in the application's settings preferences. Each is cached in a
 * static field: the "FastMode" getters read it only while the cache is null, the "Sync" getters
 * always reread it and overwrite the cache, and setCurrentDictType writes both. Locale, installed
 * version code and a study-data timestamp live in a separate private preference file named after
 * this class. unzip raises isUnZipping while it runs and clears it when extraction ends.
 */
package com.naver.android.globaldict.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.LaunchActivity;
import com.naver.android.globaldict.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    public static final String IS_COMPATIBLE_MODE_TAG = "IS_COMPATIBLE_MODE";
    /**
     * 用户安装该App时候的版本（versionCode）的缓存XML键值名称
     */
    private static final String INSTALLED_APP_VER_CODE_TAG = "INSTALLED_APP_VER_CODE";
    /**
     * 当前语言的缓存XML的键值名称
     */
    private static final String CURRENT_LOCALE_LANGUAGE_TAG = "CURRENT_LOCALE_LANGUAGE";
    /**
     * 缓存异步读取学习数据的时间XML缓存键值名称
     */
    private static final String LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG = "LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG";
    /**
     * 通知栏的General Channel
     */
    public static final String NOTIFICATION_GENERAL_CHANNEL_ID = "general_channel";

    /**
     * Set to true at the start of unzip and back to false after its cleanup, so other code can see
     * that an extraction is in progress.
     */
    public static boolean isUnZipping = false;

    /**
     * Cache for the current dictionary type; null means not yet loaded. Filled by
     * getCurrentDictTypeAndSyc and updated by setCurrentDictType.
     */
    private static String CURRENT_DICT_TYEP = null;

    /**
     * Cache for the default pronunciation; null means not yet loaded, otherwise it holds the value
     * getDefaultPronAndSync produced (never empty).
     */
    private static String DEFAULT_PRON = null;

    /**
     * Cache for the e2id online-pronunciation flag; a boxed Boolean so that null can mean not yet
     * loaded.
     */
    private static Boolean IS_E2ID_USING_ONLINE_PRON = null;


    public static boolean checkWebResExsitInSDCard(String fileProtocolPath) {
        String SDcardPath = CommonUtil.getSDCardDir();
        // map "file:///mnt/sdcard" to the actual SD card directory
        String abslouteFilePath = fileProtocolPath.replaceFirst("file:///mnt/sdcard", SDcardPath);
        // A URL fragment is not part of the file name, so everything from the first '#' on is cut
        // off. A '#' at position 0 is left in place.
        int hashLocation = abslouteFilePath.indexOf("#");
        if (hashLocation > 0) {
            abslouteFilePath = abslouteFilePath.substring(0, hashLocation);
        }
        File resFile = new File(abslouteFilePath);
        return resFile.exists() ? true : false;
    }

    /**
     * @return SDcard是否可用
     */
    public static boolean isSDCardAvaliable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @return SDCard剩余空间，单位（MB）
     */
    public static long getAvaliableSize() {
        // Free space is available blocks times block size, converted to MB. For example, 262144
        // blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * Runs on a new thread, so the caller never waits for the audio or vibrator services.
     */
    public static void playReminderSound(final String soundName, final boolean usingVibrator) {
        new Thread() {

            @Override
            public void run() {
                AudioManager am = (AudioManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                int currentRingerMode = am.getRingerMode();
                // Silent mode makes no sound at all. Vibrate mode vibrates for 500 ms, but only
                // when usingVibrator is set. Normal and any other mode play the named sound.
                switch (currentRingerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (usingVibrator && currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                            Vibrator vibrator = (Vibrator) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                    default:
                        SoundPoolManager.getSingleInstance().playSound(soundName);
                        break;
                }
            }
        }.start();

    }

    /**
     * 根据当前配置返回对应集合的dbid
     * AssembledId 是不带from的，也没有小写化过。
     *
     * @param itemJsonObj
     * @return
     */
    public static String generateAssembledId(JSONObject itemJsonObj) {
        String entryName;
        String id;
        // For "e2id" the name and id come from the first object of the "a" array, read from its
        // "b" and "c" fields. Other dictionaries read "b" and "o" from the item itself. Missing
        // values fall back to "" and "0". For example, b="apple" and o="12" give "apple12".
        if (CommonUtil.getCurrentDictTypeByFastMode().equals("e2id")) {
            JSONArray entryMemberList = itemJsonObj.optJSONArray("a");
            entryName = "";
            id = "0";
            if (entryMemberList != null) {
                JSONObject entryMemberItem = entryMemberList.optJSONObject(0);
                if (entryMemberItem != null) {
                    entryName = entryMemberItem.optString("b", "");
                    id = entryMemberItem.optString("c", "0");
                }
            }
        } else {
            entryName = itemJsonObj.optString("b", "");
            id = itemJsonObj.optString("o", "0");
        }
        return entryName + id;
    }

    /**
     * Adds up the "unzipsize" of every resource entry of every dictionary type listed in
     * "supportedDictTypes". For example, two types with entries [100, 200] and [50] give 350. Each
     * listed type needs an array under "dbRes", and an entry without the field counts as 0.
     */
    public static long getUnzippedSizeFromConfig(JSONObject configObj) {
        long dbSize = 0;
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        JSONObject dbResource = configObj.optJSONObject("dbRes");
        for (int i = 0; i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
            // The per-type total is an int and is only widened when it is added to the long
            // result.
            int caculatedSize = 0;
            for (int j = 0; j < dbResourceArrayByLang.length(); j++) {
                caculatedSize += dbResourceArrayByLang.optJSONObject(j).optInt("unzipsize");
            }
            dbSize += caculatedSize;
        }
        return dbSize;
    }

    /**
     * Same walk as getUnzippedSizeFromConfig, but it adds up each entry's "size" field instead.
     */
    public static long getDBSizeFromConfig(JSONObject configObj) {
        long dbSize = 0;
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        JSONObject dbResource = configObj.optJSONObject("dbRes");
        for (int i = 0; i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
            int caculatedSize = 0;
            for (int j = 0; j < dbResourceArrayByLang.length(); j++) {
                caculatedSize += dbResourceArrayByLang.optJSONObject(j).optInt("size");
            }
            dbSize += caculatedSize;
        }
        return dbSize;
    }

    /**
     * @return long
     * Get Ram Size,Unit:MB
     */
    public static long getRAMSize() {
        // Reads only the first line of /proc/meminfo, in the form "MemTotal:  2048000 kB". The
        // number between ':' and the 'k' of "kB" is parsed as kB and divided by 1024. For example,
        // 2048000 kB gives 2000 MB. It returns 0 if the file cannot be read or the line lacks
        // either marker.
        long mTotal = 0;
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line = br.readLine();
            if (line != null) {
                content = line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (content != null) {
            int begin = content.indexOf(':');
            int end = content.indexOf('k');
            if (begin > -1 && end > -1) {
                content = content.substring(begin + 1, end).trim();
                mTotal = Integer.parseInt(content);
                mTotal = mTotal / 1024;
            }
        }
        return mTotal;
    }

    /**
     * @param context
     * @return 顶层应用的package name
     */
    public static String getTopActivityPackageName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Asks for only the newest running task. An empty list makes get(0) throw, which
                // the catch below turns into a null result.
                List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
                if (info == null) {
                    return null;
                }
                ComponentName topActivity = info.get(0).topActivity;
                if (topActivity == null) {
                    return null;
                }
                return topActivity.getPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于webview操作中因为webview的重用机制导致数据更新而加的
     *
     * @param url
     * @return
     */
    public static String rebuildUrlByAppendingTimeStampHash(String url) {
        // Adds the current time so a reused WebView sees a changed URL. If the URL already has a
        // '#', it is extended with "&ts=..."; otherwise "#ts=..." starts a new fragment. For
        // example, "a.html" becomes "a.html#ts=<millis>".
        String compoundUrl;
        if (url.contains("#")) {
            compoundUrl = url + "&ts=" + System.currentTimeMillis();
        } else {
            compoundUrl = url + "#ts=" + System.currentTimeMillis();
        }
        return compoundUrl;
    }

    public static Boolean getE2idUsingOnlinePronStatusByFastMode() {
        // Reads the setting only on the first call (or after the cache is cleared); later calls
        // return the cached flag.
        if (IS_E2ID_USING_ONLINE_PRON == null) {
            IS_E2ID_USING_ONLINE_PRON = getE2idUsingOnlinePronStatusAndSync();
        }
        return IS_E2ID_USING_ONLINE_PRON;
    }

    public static Boolean getE2idUsingOnlinePronStatusAndSync() {
        // An empty or missing settings string leaves the result false.
        String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        Boolean usingOnlinePron = false;
        if (currentSettingValuse.length() > 0) {
            try {
                JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                // getBoolean throws when "e2id_onlinePron" is absent or not a boolean; the catch
                // then keeps false. That false is still cached below.
                usingOnlinePron = settingJsonObj.getBoolean("e2id_onlinePron");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        IS_E2ID_USING_ONLINE_PRON = usingOnlinePron;
        return usingOnlinePron;
    }

    /**
     * 读取默认发音的第一时间
     * @return
     */
    public static String getDefaultPronByFastMode() {
        // Same caching pattern as getE2idUsingOnlinePronStatusByFastMode, applied to the default
        // pronunciation.
        if (DEFAULT_PRON == null) {
            DEFAULT_PRON = getDefaultPronAndSync();
        }
        return DEFAULT_PRON;
    }

    public static String getDefaultPronAndSync() {
        String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        String settingDefaultPron = "";
        if (currentSettingValuse.length() > 0) {
            try {
                JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                settingDefaultPron = settingJsonObj.optString("defaultPron", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty or missing "defaultPron" falls back to "US", so the cached value is never
        // empty.
        if (settingDefaultPron.length() < 1) {
            settingDefaultPron = "US";
        }
        DEFAULT_PRON = settingDefaultPron;
        return DEFAULT_PRON;
    }

    /**
     * 读取字典类型
     *
     * @return
     */
    public static String getCurrentDictTypeByFastMode() {
        // Reads the dictionary type once and caches it. An empty string is also cached, so it is
        // not reread until getCurrentDictTypeAndSyc or setCurrentDictType runs.
        if (CURRENT_DICT_TYEP == null) {
            CURRENT_DICT_TYEP = getCurrentDictTypeAndSyc();
        }
        return CURRENT_DICT_TYEP;
    }

    public static String getCurrentDictTypeAndSyc() {
        String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        String settingCurrentDict = "";
        if (currentSettingValuse.length() > 0) {
            try {
                JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                settingCurrentDict = settingJsonObj.optString("currentDict", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no "currentDict" saved, the first downloaded dictionary is used.
        if (settingCurrentDict.length() < 1) {
            settingCurrentDict = getDefaultDictType();
        }
        CURRENT_DICT_TYEP = settingCurrentDict;
        return CURRENT_DICT_TYEP;
    }

    /**
     * 返回第一个存在的字典
     *
     * @return
     */
    public static String getDefaultDictType() {
        // Returns "" when the downloaded list is empty, which can happen when the stored list
        // fails to parse.
        JSONArray downloadedDictList = getDownloadedDictList();
        String daultDictType = "";
        if (downloadedDictList.length() > 0) {
            daultDictType = downloadedDictList.optString(0);
        }
        return daultDictType;
    }

    /**
     * 获取下载了的字典列表
     *
     * @return
     */
    public static JSONArray getDownloadedDictList() {
        // When nothing is stored, the list defaults to the single entry "enid". A stored string
        // that does not parse gives an empty array instead.
        String dictlistStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", "[\"enid\"]");
        JSONArray dictsAry = new JSONArray();
        try {
            dictsAry = new JSONArray(dictlistStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dictsAry;
    }

    /**
     * 保存当前选择的字典
     *
     * @param currentDictType
     */
    public static void setCurrentDictType(String currentDictType) {
        try {
            String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
            // With existing settings, only the "currentDict" key is replaced and the other keys
            // are kept. If the stored value already equals the argument, nothing is written and
            // the cache is left untouched.
            if (currentSettingValuse.length() > 0) {
                JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                String settingCurrentDict = settingJsonObj.optString("currentDict", "");
                if (settingCurrentDict != null && !settingCurrentDict.equals(currentDictType)) {
                    settingJsonObj.put("currentDict", currentDictType);
                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", settingJsonObj.toString());
                    // commit writes synchronously. The cache is updated only after the preference
                    // has been written.
                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
                    CURRENT_DICT_TYEP = currentDictType;
                }
            } else {
                // With no settings stored yet, a new JSON object holding only "currentDict" is
                // written.
                JSONObject settingDefaultValuesObj = new JSONObject();
                settingDefaultValuesObj.put("currentDict", currentDictType);
                GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", settingDefaultValuesObj.toString());
                GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
                CURRENT_DICT_TYEP = currentDictType;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新缓存的异步获取学习数据的时间戳
     *
     * @return
     */
    public static long getLatestAsyncCachingStudyDataTime() {
        // Read from this class's private preference file. Returns 0 when no time has been saved.
        return GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE).getLong(LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG, 0);
    }

    public static void setLatestAsyncCachingStudyDataTime(Long latestTime) {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putLong(LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG, latestTime);
        // apply writes asynchronously; the new value is visible to later reads of the same
        // preferences straight away.
        sharedPreEditor.apply();
    }

    /**
     * 应用启动的包含设置当前App Context的语言设置
     */
    public static void updateLocaleSetting() {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        // With no saved language, the system language from getSystemLanguageValue is used, its
        // language code alone ("zh_CN" gives "zh").
        String localLanguage = sharedPre.getString(CURRENT_LOCALE_LANGUAGE_TAG, CommonUtil.getSystemLanguageValue());
        // Only the part before the first '_' becomes the Locale language, so a stored "zh_CN"
        // produces Locale("zh").
        changeCurrentLocaleSetting(GlobalDictApplication.getCurrentApplicationContext(), new Locale(localLanguage.split("_")[0]));
    }

    /**
     * Updates the configuration of the given context's resources and saves the locale's language
     * code. From then on updateLocaleSetting and getCurrentLanguage see only the language, never a
     * region.
     */
    public static void changeCurrentLocaleSetting(Context context, Locale local) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = local;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putString(CURRENT_LOCALE_LANGUAGE_TAG, local.getLanguage());
        sharedPreEditor.apply();
    }

    public static int getInstalledAppVerCode() {
        // Returns 100 when no version code has been saved.
        return GlobalDictApplication.getGlobalDictApplication().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE).getInt(INSTALLED_APP_VER_CODE_TAG, 100);
    }

    public static void setInstalledAppVerCode(int verCode) {
        SharedPreferences sharedPre = GlobalDictApplication.getGlobalDictApplication().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putInt(INSTALLED_APP_VER_CODE_TAG, verCode);
        sharedPreEditor.apply();
    }

    public static String getCurrentLanguage() {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        // Before any locale has been saved this is the system value, which can include a region
        // for Chinese ("zh_CN"). After changeCurrentLocaleSetting has run it is only the language
        // code.
        return sharedPre.getString(CURRENT_LOCALE_LANGUAGE_TAG, getSystemLanguageValue());
    }

    public static String getMNC() {
        TelephonyManager telManager = (TelephonyManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC followed by the MNC. The first three digits are the MCC
        // and the rest is the MNC. For example, "46001" gives MNC "01". Strings of three
        // characters or fewer give "".
        String MccMnc = telManager.getSimOperator();
        String mncValue = "";
        if (MccMnc != null && MccMnc.length() > 3) {
            mncValue = MccMnc.substring(3, MccMnc.length());
        }
        return mncValue;
    }

    public static String getMCC() {
        TelephonyManager telManager = (TelephonyManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String MccMnc = telManager.getSimOperator();
        String mccValue = "";
        if (MccMnc != null && MccMnc.length() > 3) {
            // The country code is the first three digits, so "46001" gives "460".
            mccValue = MccMnc.substring(0, 3);
        }
        return mccValue;
    }

    public static String getSystemLanguageValue() {
        String currentLanguage;
        // Chinese keeps the full locale string, so "zh_CN" and "zh_TW" stay distinct. Every other
        // language returns only its code, for example "en".
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            currentLanguage = Locale.getDefault().toString();
        } else {
            currentLanguage = Locale.getDefault().getLanguage();
        }
        LogUtil.d(currentLanguage);
        return currentLanguage;
    }

    public static void delDeskShortCutForTest(Context context) {
        // Asks the launcher by broadcast to remove the shortcut whose name and launch intent match
        // the ones built below. The intent must match the one used when the shortcut was created.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 设置快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        context.sendBroadcast(shortcut);
    }

    public static void createDeskShortCut(Context context) {
        // Resources are looked up by name at run time. getIdentifier returns 0 when a name is not
        // found, and then no shortcut is requested.
        int appNameStrId = context.getResources().getIdentifier("app_name", "string", getAppPackageName());
        int appIconId = context.getResources().getIdentifier("ic_launcher", "drawable", getAppPackageName());
        // 创建快捷方式的Intent
        if (appNameStrId != 0 && appIconId != 0) {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 是否允许重复创建
            shortcutIntent.putExtra("duplicate", false);
            // 快捷方式的标题
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(appNameStrId));
            // 快捷方式的图标
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context, appIconId);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 快捷方式的动作
            Intent intent = new Intent(context, LaunchActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcutIntent);
        }
    }

    public static void createDeskShortCutForTest(Context context) {
        // 创建快捷方式的Intent
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        // 快捷方式的图标
        int shortCutIconId = R.drawable.ic_launcher;
        // Chooses a launcher icon for the "dev", "stg" or "real" build phase. Any other phase
        // keeps the default ic_launcher.
        String currentBuildPhase = AppConfigUtil.getInstance().getPhase();
        LogUtil.d(currentBuildPhase);
        switch (currentBuildPhase) {
            case "dev":
                shortCutIconId = R.drawable.ic_launcher_dev;
                break;
            case "stg":
                shortCutIconId = R.drawable.ic_launcher_stg;
                break;
            case "real":
                shortCutIconId = R.drawable.ic_launcher_real;
                break;
            default:
                break;
        }
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, shortCutIconId);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 快捷方式的动作
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Returns the total size of a folder's files in KB, found recursively. Each subfolder's KB
     * result is multiplied back to bytes before adding, and the division by 1024 truncates. For
     * example, files of 3000 and 2000 bytes give 4 KB.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        for (File childFile : fileList) {
            if (childFile.isDirectory()) {
                size = size + getFolderSize(childFile) * 1024;
            } else {
                size = size + childFile.length();
            }
        }
        return size / 1024;
    }

    /**
     * 根据给定文件目录， 删除修改时间最旧的fileNum个文件
     *
     * @param dir
     * @param fileNum
     */
    public static void removeOlderFiles(File dir, int fileNum) {
        // Files are sorted by ascending last-modified time, so the first entries are the oldest.
        // Subdirectories are included, and delete fails on a non-empty one.
        File[] fileArray = dir.listFiles();
        ArrayList<File> fileList = new ArrayList<>();
        Collections.addAll(fileList, fileArray);
        final int deletedFileNum;
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long lhsTime = lhs.lastModified();
                long rhsTime = rhs.lastModified();

                if (lhsTime > rhsTime) {
                    return 1;
                } else if (lhsTime < rhsTime) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The count is capped at the number of entries. For example, 8 requested with 5 present
        // deletes all 5; zero or a negative count deletes nothing.
        if (fileNum > fileList.size()) {
            deletedFileNum = fileList.size();
        } else {
            deletedFileNum = fileNum;
        }

        for (int i = 0; i < deletedFileNum; i++) {
            boolean isDeleted = fileList.get(i).delete();
            if (isDeleted) {
                LogUtil.d(fileList.get(i).getName() + " is deleted!");
            } else {
                LogUtil.d(fileList.get(i).getName() + " is not deleted!");
            }
        }
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
        // Multiplies by screen density and adds 0.5 so the cast rounds to nearest. For example,
        // density 2.0 and 10.3 dp give 21.1, which becomes 21 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 把一个InputStream流转换成为字符串
     *
     * @param in
     * @return
     */
    public static String inputStream2String(InputStream in) {
        // Decodes with the platform default charset. Each line gets a '\n' appended, so line
        // endings are normalized and the result always ends with '\n' unless it is empty. The
        // stream is closed when done.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getSDCardDir() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getAppPackageName() {
        return GlobalDictApplication.getGlobalDictApplication().getPackageName();
    }

    public static int getAppVersionCode(Context mContext) {
        // Returns 0 if the package info cannot be read.
        int versionCode = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            LogUtil.d(packageInfo.packageName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppVersionName(Context mContext) {
        String versionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static JSONArray removeJSONObj(JSONArray ojsonArray, int index) {
        // On API 19 and above the element is removed in place and the same array is returned.
        // Older versions build a new array without that index. Callers must therefore use the
        // returned array, not the argument.
        if (isOrGreaterThanKikat()) {
            ojsonArray.remove(index);
            return ojsonArray;
        } else {
            JSONArray njsonArry = new JSONArray();
            try {
                for (int i = 0; i < ojsonArray.length(); i++) {
                    if (i != index) {
                        njsonArry.put(ojsonArray.get(i));
                    }
                }
                return njsonArry;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ojsonArray;
    }

    public static void loadUrlUsingWebviewByCompatibleMode(final WebView wv, final String url, Activity act) {
        // Loads the prepared page first, then loads the real URL 6000 ms later.
        wv.loadUrl(HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the single run stops the Timer's background thread. WebView
                // calls must happen on the UI thread, so loadUrl is posted through the activity.
                timer.cancel();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadUrl(url);
                    }
                });
            }
        }, 6000);
    }

    /**
     * 判断是否是大于6.0版本
     */
    public static boolean isOrGreaterThanMarshmallow() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 判断是否是大于5.0版本
     */
    public static boolean isOrGreaterThanLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 判断是否是大于4.4版本
     */
    public static boolean isOrGreaterThanKikat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 判断是否是大于4.1版本
     */
    public static boolean isOrGreaterThanJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 判断是否是大于3.2版本
     */
    public static boolean isGreaterThanHoneycomb() {
        // Strictly greater than HONEYCOMB_MR2 (API 13), so true from API 14 on.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    /**
     * 判断是否是小于3.0版本
     */
    public static boolean isLowerThanHoneycomb() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public static void deleteFolder(File file) {
        // Children are deleted first because File.delete fails on a directory that still has
        // contents.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles.length > 0) {
                for (File childFile : childFiles) {
                    deleteFolder(childFile);
                }
            }
        }

        boolean isDeleted = file.delete();
        if (isDeleted) {
            LogUtil.d("delete success!");
        } else {
            LogUtil.d("delete fail!");
        }

    }

    public static void deleteFolderExcept(File file, String exceptFileName) {

        // Any file or folder named exceptFileName, at any depth, is kept along with its contents.
        // Every folder above it then stays non-empty, so its own delete fails and it stays too.
        if (!file.getName().equals(exceptFileName)) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles.length > 0) {
                    for (File childFile : childFiles) {
                        deleteFolderExcept(childFile, exceptFileName);
                    }
                }
            }

            boolean isDeleted = file.delete();
            if (isDeleted) {
                LogUtil.d("delete success!");
            } else {
                LogUtil.d("delete fail!");
            }
        }

    }

    private static boolean isInsideFolder(String folderPath, File file) throws IOException {
        // The base folder is folderPath itself if it ends in '/', otherwise everything up to its
        // last '/'. Canonical paths resolve ".." and symbolic links before comparing.
        String baseDir = folderPath.endsWith("/") ? folderPath : folderPath.substring(0, folderPath.lastIndexOf('/') + 1);
        String basePath = new File(baseDir).getCanonicalPath();
        // Comparing against the base plus a separator keeps a sibling such as "/a/dbx" from
        // matching the base "/a/db".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = file.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    public static void unzip(String path, boolean isDeletingFilesBeforceUnzipping) {
        isUnZipping = true;
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        int BUFFER = 2048;
        // Output goes to the zip's folder with "temp" removed from the path. For example,
        // "/sd/dbRes/temp/enid.zip" gives "/sd/dbRes/". Entry names are appended directly, so
        // savepath needs a trailing '/'.
        String savepath = path.substring(0, path.lastIndexOf("/")).replace("temp", "");

        //删除 dbRes 除 temp 文件夹外的所有文件
        if (savepath.contains("/dbRes/")) {
            // Clears the old resources, but keeps the "temp" folder that still holds the zip being
            // read.
            deleteFolderExcept(new File(savepath), "temp");
        }

        //create数据库文件夹
        if (new File(savepath).mkdir()) {
            LogUtil.d("Dir created success!");
        } else {
            LogUtil.d("Dir created fail!");
        }

        try {
            zipFile = new ZipFile(path);
            Enumeration entries = zipFile.entries();
            ZipEntry entry;
            while (entries.hasMoreElements()) {
                byte buf[] = new byte[BUFFER];
                entry = (ZipEntry) entries.nextElement();
                String filename = savepath + entry.getName();
                // Entries whose resolved path falls outside savepath, such as names containing
                // "../", are skipped rather than written.
                if (!isInsideFolder(savepath, new File(filename))) {
                    LogUtil.d(entry.getName() + " is outside of " + savepath + ", skipped!");
                    continue;
                }
                if (entry.isDirectory()) {
                    File file = new File(filename);
                    // When isDeletingFilesBeforceUnzipping is set, an existing folder is deleted
                    // with all its contents and then created again empty.
                    if (file.exists() && file.isDirectory() && isDeletingFilesBeforceUnzipping) {
                        deleteFolder(file);
                    }

                    if (!file.exists()) {
                        if (file.mkdirs()) {
                            LogUtil.d("Created success!");
                        } else {
                            LogUtil.d("Created fail!");
                        }
                    }
                    continue;
                }

                File file = new File(filename);
                if (!file.exists()) {
                    // Creates the missing parent folders of a new file. An existing file is
                    // deleted only when the flag is set; otherwise it is overwritten below,
                    // because FileOutputStream truncates it.
                    if (new File(filename.substring(0, filename.lastIndexOf("/"))).mkdirs()) {
                        LogUtil.d("Created success!"); //Will create folder if it doesn't exist
                    } else {
                        LogUtil.d("Created fail!");
                    }
                } else {
                    if (isDeletingFilesBeforceUnzipping) {
                        if (file.delete()) {
                            LogUtil.d("delete success!"); //delete files before unzipping
                        } else {
                            LogUtil.d("delete fail!");
                        }
                    }
                }

                if (!file.exists()) {
                    if (file.createNewFile()) {
                        LogUtil.d("Created success!");
                    } else {
                        LogUtil.d("Created fail!");
                    }
                }

                is = zipFile.getInputStream(entry);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, BUFFER);

                int count;
                // Copies the entry in chunks of 2048 bytes. Each entry's streams are closed before
                // the next entry opens new ones.
                while ((count = is.read(buf)) > -1) {
                    bos.write(buf, 0, count);
                }
                bos.flush();
                bos.close();
                fos.close();
                is.close();
            }
            zipFile.close();
        } catch (IOException e) {
            // An IOException ends the whole extraction, so entries after the failing one are not
            // written. The finally block closes whatever is still open.
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }

                if (fos != null) {
                    fos.close();
                }

                if (is != null) {
                    is.close();
                }

                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the cleanup, so the flag is also cleared when extraction stopped on an
        // IOException.
        isUnZipping = false;
    }
}
