/*
 * Sends usage and error logs to the dictionary's log servers as HTTP GET requests, and caches
 * click logs on external storage while the device is offline. Page-not-found and resource-download
 * reports each build one query URL and send it on a fresh thread. Click and page-view logs go
 * through asyncSendLog. It uses a bounded thread pool when checkNetworkStatus reports a
 * connection, and otherwise appends the URL to an in-memory buffer that storeNclick spills to a
 * daily file. sendStoredLog later flushes the buffer, replays each cached line through
 * asyncSendLog and deletes the cache files. A cookie captured from a click response is kept in
 * SharedPreferences and sent with later requests.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class StatsUtil {
    /**
     * This subfolder of the app's external cache directory holds one click-log file per day.
     */
    private static final String NCLICK_CACHE_FOLDER_PATH = "nclickCache/";
    /**
     * Allows 10 core and 15 total workers; idle extra workers end after 3 s, and up to 50 tasks
     * can wait. Under the default rejection policy, execute throws RejectedExecutionException once
     * all 15 threads are busy and the queue is full, and that exception propagates out of
     * asyncSendLog to its caller.
     */
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(10, 15, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50));
    /**
     * Holds offline click URLs, one per line, until storeNclick writes them out. Every access
     * happens inside synchronized(nclickStoreBuffer) in storeNclick.
     */
    private static final StringBuffer nclickStoreBuffer = new StringBuffer();

    /**
     * Reports a failed page load along with app, device and storage details. The arguments are
     * appended to the query as given, without URL encoding.
     */
    public static void sendPageNotFoundErrorLog(String has_webresources,String error_code){
        try{
            // Package info supplies the version name. A NameNotFoundException here skips the whole
            // report and is only printed.
            PackageInfo info = GlobalDictApplication.getCurrentApplicationContext().getPackageManager().getPackageInfo(GlobalDictApplication.getCurrentApplicationContext().getPackageName(), 0);
            final String error_type = "pagenotfound";
            final String current_dict = CommonUtil.getCurrentDictTypeByFastMode();
            final String lang = CommonUtil.getCurrentLanguage();
            final String app_code = Global.APP_CODE;
            final String os = "android";
            final String os_version = Build.VERSION.RELEASE;
            final String device_model = Build.MODEL;
            final String app_version = info.versionName;
            final boolean sdcardAvaliable = CommonUtil.isSDCardAvaliable();
            // Free space is reported as 0 when no SD card is available, and the query labels the
            // number with an MB suffix.
            long sdcardAvaliableSize = sdcardAvaliable ? CommonUtil.getAvaliableSize() : 0;
            final String pageNotFoundLogUrl = new StringBuilder().append(AppConfigUtil.getInstance().getHostUrl())
                    .append("/l?t=error_report")
                    .append("&error_type=")
                    .append(error_type)
                    .append("&current_dict=")
                    .append(current_dict)
                    .append("&lang=")
                    .append(lang)
                    .append("&app_code=")
                    .append(app_code)
                    .append("&os=")
                    .append(os)
                    .append("&os_version=")
                    .append(os_version)
                    .append("&device_model=")
                    .append(device_model)
                    .append("&app_version=")
                    .append(app_version)
                    .append("&has_webresources=")
                    .append(has_webresources)
                    .append("&error_code=")
                    .append(error_code)
                    .append("&sdcard_avaliable=")
                    .append(Boolean.toString(sdcardAvaliable))
                    .append("&sdcard_avaliable_size=")
                    .append(sdcardAvaliableSize)
                    .append("MB").toString();
            LogUtil.d(pageNotFoundLogUrl);

            // Each report gets its own thread instead of the shared pool, so it is not subject to
            // the pool's queue limit.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection logConnection = null;
                    try{
                        URL logURL = new URL(pageNotFoundLogUrl);
                        logConnection = (HttpURLConnection) logURL.openConnection();
                        // getResponseCode is what sends the request. The body is never read, and
                        // the connection is disconnected in finally.
                        int statusCode = logConnection.getResponseCode();
                        LogUtil.d(statusCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(logConnection != null){
                            logConnection.disconnect();
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports one resource download attempt to sendLogUrl. status, ds, de, doffset, the failure
     * reason and both MD5 values are copied into the query unchanged.
     */
    public static void sendResourceDownloadLog(String sendLogUrl, String resDownloadUrl, String ds,String de, String status, String doffset, String falied_reason, String expectedMd5, String actualMd5, int retryCount){
        String os = "Android";
        final String mcc = CommonUtil.getMCC();
        final String mnc = CommonUtil.getMNC();
        final String lang = CommonUtil.getCurrentLanguage();
        String networkType = "unkown";
        // Maps the network status to a label: 2 becomes wifi, 1 becomes 3g, and 0 keeps the
        // default unkown, spelled exactly as the server receives it.
        int currentNetworkType = NetworkUtil.checkNetworkStatus();
        try{
            if(currentNetworkType == 2){
                networkType = "wifi";
            }else if(currentNetworkType == 1){
                networkType = "3g";
            }
            PackageInfo info = GlobalDictApplication.getCurrentApplicationContext().getPackageManager().getPackageInfo(GlobalDictApplication.getCurrentApplicationContext().getPackageName(), 0);
            final String appName = Global.USER_AGENT_KEY_APP_NAME_FOR_LOG;
            String appVersion = info.versionName;
            String deviceOSVersion = "Android OS " + Build.VERSION.RELEASE;
            final String deviceModel = Build.MODEL;
            final boolean sdcardAvaliable = CommonUtil.isSDCardAvaliable();
            long sdcardAvaliableSize = sdcardAvaliable ? CommonUtil.getAvaliableSize() : 0;
            // The query carries, in order: status, ds, de, doffset, url, os, os_version,
            // app_version, mnc, mcc, lang, failed_reason, network_type, both MD5 values,
            // retry_count, and then the SD card flag and size.
            final String sendLogFullUrl = new StringBuilder().append(sendLogUrl).append("?status=")
                    .append(status)
                    .append("&ds=")
                    .append(ds)
                    .append("&de=")
                    .append(de)
                    .append("&doffset=")
                    .append(doffset)
                    .append("&url=")
                    .append(resDownloadUrl)
                    .append("&os=")
                    .append(os)
                    .append("&os_version=")
                    .append(Build.VERSION.RELEASE)
                    .append("&app_version=")
                    .append(appVersion)
                    .append("&mnc=")
                    .append(mnc)
                    .append("&mcc=")
                    .append(mcc)
                    .append("&lang=")
                    .append(lang)
                    .append("&failed_reason=")
                    .append(falied_reason)
                    .append("&network_type=")
                    .append(networkType)
                    .append("&expected_md5=")
                    .append(expectedMd5)
                    .append("&actual_md5=")
                    .append(actualMd5)
                    .append("&retry_count=")
                    .append(retryCount)
                    .append("&sdcard_avaliable=")
                    .append(Boolean.toString(sdcardAvaliable))
                    .append("&sdcard_avaliable_size=")
                    .append(sdcardAvaliableSize)
                    .append("MB").toString();
            // The User-Agent takes the form nApps(Android OS <release>;<model>;<app
            // name>;<version>), the same shape asyncSendLog builds.
            final String userAgentInfo = new StringBuilder().append("nApps(").append(deviceOSVersion).append(";").append(deviceModel).append(";").append(appName).append(";").append(appVersion).append(")").toString();
            LogUtil.d(sendLogFullUrl);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection logConnection = null;
                    try{
                        URL logURL = new URL(sendLogFullUrl);
                        logConnection = (HttpURLConnection) logURL.openConnection();
                        logConnection.setRequestProperty("User-Agent",userAgentInfo);
                        // As in the page-not-found report, reading the status code sends the
                        // request, and failures are only printed.
                        int statusCode = logConnection.getResponseCode();
                        LogUtil.d(statusCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(logConnection != null){
                            logConnection.disconnect();
                        }
                    }
                }
            }).start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends a click event named clickName, tagged with nsc = androidapp.linedict_ followed by the
     * current dictionary code.
     */
    public static void sendnClickLogUsingClickName(String clickName){
        final String nscPrefix = "androidapp.linedict_";
        String currentDict = CommonUtil.getCurrentDictTypeByFastMode();
        // Three dictionary codes are renamed for the click service; for example, enid produces nsc
        // androidapp.linedict_id2en. Any other code is used unchanged.
        switch(currentDict){
            case  "enid":
                currentDict = "id2en";
                break;
            case "enth":
                currentDict = "th2en";
                break;
            case "cnen":
                currentDict = "cn2en";
                break;
        }
        String nsc = nscPrefix + currentDict;
        // clickName is inserted without encoding, r and i are sent empty, and u is the
        // percent-encoded form of about:blank.
        String nClickUrl = AppConfigUtil.serverUrl("http://click-log.example/cc") + "?a=" + clickName + "&r=&i=&nsc=" + nsc + "&m=0&u=about%3Ablank";
        try{
            // A failure in asyncSendLog, including a rejected pool task, is printed, and that
            // click is neither sent nor cached.
            asyncSendLog(nClickUrl);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a page-view log only when a settings JSON string is stored; if setting_values is
     * empty, nothing is sent.
     */
    public static void sendLCSlogUsingPageName(String pageName){
        String hostUrl = AppConfigUtil.getInstance().getHostUrl();
        String currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values","");
        int currentSettingValuesLength = currentSettingValuse != null ? currentSettingValuse.length() : 0;
        if(currentSettingValuesLength > 0){
            try{
                String headerStr = AppConfigUtil.serverUrl("http://page-log.example/m") + "?";
                JSONObject settingJSONObj = new JSONObject(currentSettingValuse);
                // The language comes from the settings JSON and falls back to the system language
                // when the key is absent.
                String localeLangeStr = settingJSONObj.optString("language", CommonUtil.getSystemLanguageValue());
                // u carries the encoded page path host/language/dict/page. For language en, dict
                // enid and page home, it is the encoded form of <host>/en/enid/home.
                String u = "u=" + URLEncoder.encode(hostUrl + "/" + localeLangeStr + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/" + pageName, "utf-8");
                //页面停留时间
                String e = "e=";
                // 错误或正常都结束
                String endStr = "EOU";
                // The query ends with an empty e value and a bare EOU marker, giving …?u=<encoded
                // path>&e=&EOU.
                String lcsUrl = headerStr + u + "&" + e + "&" + endStr;
                asyncSendLog(lcsUrl);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one log URL in the background when checkNetworkStatus reports a connection; otherwise
     * storeNclick caches it for sendStoredLog to replay. Page-view URLs pass through here as well
     * as click URLs.
     */
    public static void asyncSendLog(String nClickUrl) throws Exception{
        if(NetworkUtil.checkNetworkStatus() != 0){
            Context context = GlobalDictApplication.getCurrentApplicationContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // SharedPreferences named after this class hold the captured cookie under the key
            // Cookie.
            final SharedPreferences store = context.getSharedPreferences(StatsUtil.class.getSimpleName(), Context.MODE_PRIVATE);
            final SharedPreferences.Editor storeEditor = store.edit();
            final String appName = Global.USER_AGENT_KEY_APP_NAME_FOR_LOG;
            String appVersion = info.versionName;
            final String cookieValue = store.getString("Cookie", "");
            String deviceOSVersion = "Android OS " + Build.VERSION.RELEASE;
            final String deviceModel = Build.MODEL;
            final String userAgentInfo = "nApps(" + deviceOSVersion + ";" + deviceModel + ";" + appName + ";" + appVersion + ")";
            String refererInfo = "client://" + appName;
            // The Thread object serves only as a Runnable: the pool calls its run method on a pool
            // worker, and the Thread itself is never started.
            threadPool.execute(new Thread(new Runnable(){
                @Override
                public void run() {
                    // Lowers the pool worker's priority, and the worker keeps that priority for
                    // later tasks too.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    HttpURLConnection nckURLConnection = null;
                    try{
                        URL nckURL = new URL(nClickUrl);
                        nckURLConnection = (HttpURLConnection) nckURL.openConnection();
                        nckURLConnection.setRequestProperty("User-Agent", userAgentInfo);
                        nckURLConnection.setRequestProperty("Referer",refererInfo);
                        // Once a cookie has been captured it is attached as the Cookie header;
                        // while the stored value is empty, no Cookie header is sent.
                        if(cookieValue == null || !cookieValue.equals("")){
                            nckURLConnection.setRequestProperty("Cookie", cookieValue);
                        }
                        // getHeaderField connects and sends the request, so this line performs the
                        // network call.
                        String repCookies = nckURLConnection.getHeaderField("Set-Cookie");
                        // A cookie is captured only while none is stored and the Set-Cookie value
                        // contains a semicolon. The segment containing NNB= is saved; for example,
                        // "NNB=ABC; path=/" stores "NNB=ABC". Later responses don't replace a
                        // stored cookie.
                        if(cookieValue != null && cookieValue.equals("") && repCookies != null && repCookies.contains(";")){
                            String[] cookiesAry = repCookies.split(";");
                            for (String currentCookie : cookiesAry) {
                                if (currentCookie != null && currentCookie.contains("NNB=")) {
                                    storeEditor.putString("Cookie", currentCookie);
                                    storeEditor.apply();
                                }
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally {
                        if(nckURLConnection != null){
                            nckURLConnection.disconnect();
                        }
                    }
                }
            }));
        }else{
            // Offline URLs go to the memory buffer, and reach disk only when the buffer passes
            // 2048 characters or sendStoredLog runs.
            storeNclick(nClickUrl);
        }
    }

    /**
     * Writes the memory buffer to today's file, then reads every day's file, named yyyyMMdd, and
     * requeues each non-empty line through asyncSendLog. If the network is down again, those
     * lines go back into the memory buffer.
     */
    public static void sendStoredLog(){
        // Flushing first writes any buffered URLs into today's file, so the read below includes
        // them.
        storeNclick(null);
        String nclickCacheFolderStr = CommonUtil.getSDCardDir() + "/Android/data/com.naver.android.globaldict/cache/" + StatsUtil.NCLICK_CACHE_FOLDER_PATH;
        // listFiles returns null when the folder doesn't exist, in which case nothing is sent or
        // deleted.
        File[] nclickStoreFiles = new File(nclickCacheFolderStr).listFiles();
        if(nclickStoreFiles != null){
            try{
                ArrayList<String> nclickBuffList = new ArrayList<String>();
                // Every file in the folder is read regardless of its name, and all lines are
                // collected before any of them is sent.
                for(File nclickStoreFile : nclickStoreFiles){
                    BufferedReader nclickBuffReader = new BufferedReader(new FileReader(nclickStoreFile));
                    String readerStr = null;
                    while((readerStr = nclickBuffReader.readLine()) != null ){
                        nclickBuffList.add(readerStr);
                    }
                    nclickBuffReader.close();
                }
                if(nclickBuffList.size() > 0){
                    for(int i = 0; i < nclickBuffList.size(); i++){
                        String nclickItem = nclickBuffList.get(i);
                        // Blank lines are skipped. If the network is still down, asyncSendLog puts
                        // each line into the memory buffer rather than directly onto disk.
                        if(nclickItem != null && nclickItem.length() > 0){
                            asyncSendLog(nclickItem);
                        }
                    }
                }
                // Once the lines are queued, every file in the cache folder is deleted.
                File[] fileList = new File(nclickCacheFolderStr).listFiles();
                if(fileList.length > 0){
                    for(File file : fileList){
                        if(file.exists()){
                            if(file.delete()){
                                LogUtil.d("delete success!");
                            }else{
                                LogUtil.d("delete fail!");
                            }
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * With a URL, appends it to the memory buffer; with null, only flushes. Everything runs under
     * the buffer's lock, so concurrent appends and file writes don't interleave.
     */
    private static void storeNclick(String nClickUrl){
        synchronized(nclickStoreBuffer){
            if(nClickUrl != null){
                String nclickStr = nClickUrl + "\n";
                nclickStoreBuffer.append(nclickStr);
            }
            // Buffered lines reach disk after passing 2048 characters, or when sendStoredLog
            // passes null. Shorter batches stay in memory until then.
            if(nclickStoreBuffer.length() > 2048 || (nClickUrl == null && nclickStoreBuffer.length() > 0)){
                // This is the same cache folder path that sendStoredLog reads from.
                String nclickCacheFolderStr = CommonUtil.getSDCardDir() + "/Android/data/com.naver.android.globaldict/cache/" + StatsUtil.NCLICK_CACHE_FOLDER_PATH;
                File nclickCacheFolder = new File(nclickCacheFolderStr);
                try{
                    // The folder is created with mkdirs when absent. A failure is only logged, and
                    // opening the FileWriter below then throws an IOException that the catch
                    // handles.
                    if(!nclickCacheFolder.exists()){
                        boolean isNclickFolderCreated = nclickCacheFolder.mkdirs();
                        if(isNclickFolderCreated){
                            LogUtil.d("Nclick Folder Created success!");
                        }else{
                            LogUtil.d("Nclick Folder Created fail!");
                        }
                    }
                    Calendar clen = Calendar.getInstance();
                    // Locale.US keeps the file name in ASCII digits.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String date = sdf.format(clen.getTime());
                    // The day's file name is the eight-digit year-month-day string inside the
                    // cache folder.
                    String currentNclickStoreStr = nclickCacheFolderStr + date;
                    File currentNclickStoreFile = new File(currentNclickStoreStr);
                    if(!currentNclickStoreFile.exists()){
                        boolean isNclickStoreCreated = currentNclickStoreFile.createNewFile();
                        if(isNclickStoreCreated){
                            LogUtil.d("Nclick store file created success!");
                        }else{
                            LogUtil.d("Nclick store file created fail!");
                        }
                    }
                    // The file is opened in append mode, so several flushes on the same day
                    // accumulate in one file.
                    BufferedWriter nclickBufferedWriter = new BufferedWriter(new FileWriter(currentNclickStoreFile,true));
                    LogUtil.d(nclickStoreBuffer.toString());
                    nclickBufferedWriter.append(nclickStoreBuffer.toString());
                    nclickBufferedWriter.close();
                }catch(IOException e){
                    e.printStackTrace();
                }finally {
                    // The buffer is emptied even when the write fails, so lines from a failed
                    // write are dropped.
                    nclickStoreBuffer.delete(0, nclickStoreBuffer.length());
                }
            }
        }
    }
}
