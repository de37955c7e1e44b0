/*
 * Reads the resource config the server returns, drops web and dictionary-database entries whose
 * installed version already matches, and records in the config whether anything is left and
 * whether a forced web update is needed. Installed versions are ints kept in one private
 * SharedPreferences file, keyed per resource and defaulting to 0. The config is fetched on a
 * background thread by Volley, OkHttp or HttpURLConnection. Each fetch path posts a Message with
 * what 256 to the WeakHandler, carrying the parsed JSONObject, or null on failure. Downloading is
 * delegated to Downloader.
 */
package com.naver.android.globaldict.util;

import android.content.SharedPreferences;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.net.OkHttpStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 资源文件下载
 */
public class DownLoadUtil {

    /**
     * getSimpleName makes the preferences file name "DownLoadUtil"; the version checks below read
     * their stored ints from it.
     */
    private static final String PREFERENCE_NAME = DownLoadUtil.class.getSimpleName();

    /**
     * 去除本地已是最新版本的更新项
     */
    public static JSONObject updateConfigExcludeLatestResource(JSONObject configObj, boolean isExcludeDBRes) {
        SharedPreferences storePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(PREFERENCE_NAME, GlobalDictApplication.MODE_PRIVATE);

        boolean isLatestWebResourceExsit = false;
        boolean isLatestDBResourceExsit = false;
        boolean isLatestWebResShouldBeForceUpdate = false;

        JSONArray webResArray = configObj.optJSONArray("webRes");
        if (webResArray != null) {
            for (int j = 0; j < webResArray.length(); j++) {
                JSONObject webRes = webResArray.optJSONObject(j);
                String webResName = webRes.optString("name");
                int webResVersion = webRes.optInt("version");
                int minimumVersion = webRes.optInt("minimumVersion");

                // For a web resource named "main" the key is "_webRes_main". A resource never
                // stored reads 0, so a server entry with version 0 counts as already installed.
                int currentResVersion = storePreference.getInt("_webRes_" + webResName, 0);
                // Only equality counts as current, so a local version above the server's is still
                // kept for download.
                if (currentResVersion == webResVersion) {
                    //把已经是最新版本的网页资源从列表中移除
                    //移除后，列表中长度缩短，需要调整下标，正常进行下一次循环，不通过continue跳过循环，否则下标可能越界
                    webResArray = CommonUtil.removeJSONObj(webResArray, j);
                    // Example with [a, b] where a matches at j = 0: b shifts to index 0, j becomes
                    // -1, and the loop increment brings it back to 0 so b is still checked.
                    j--;
                }

                //本地版本低于最低要求版本，则强制更新
                if (currentResVersion < minimumVersion) {
                    isLatestWebResShouldBeForceUpdate = true;
                }
            }
            // True when at least one web entry still needs downloading.
            if (webResArray.length() > 0) {
                isLatestWebResourceExsit = true;
            }
            try {
                // Writes the pruned array back, because the removal returns a new array. configObj
                // is changed in place as well as returned.
                configObj.put("webRes", webResArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject dbResource = configObj.optJSONObject("dbRes");
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        // Both keys are required. Dictionary types absent from supportedDictTypes stay in dbRes
        // unpruned.
        if (dbResource != null && supportedDictTypes != null) {
            if (supportedDictTypes.length() > 0 && dbResource.length() > 0) {
                for (int i = 0; i < supportedDictTypes.length(); i++) {
                    String dictType = supportedDictTypes.optString(i);
                    JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
                    if (dbResourceArrayByLang == null) {
                        // A listed type with no array under dbRes is skipped and nothing is
                        // written back for it.
                        continue;
                    }
                    for (int k = 0; k < dbResourceArrayByLang.length(); k++) {
                        JSONObject dbRes = dbResourceArrayByLang.optJSONObject(k);
                        String dbResName = dbRes.optString("name");
                        int dbResVersion = dbRes.optInt("version");

                        // For dictType "enko" and name "words" the key is "enko_dbRes_words".
                        int currentResVersion = storePreference.getInt(dictType + "_" + "dbRes" + "_" + dbResName, 0);
                        // With isExcludeDBRes true every listed array is emptied, so
                        // isLatestDBResourceExsit stays false.
                        if (currentResVersion == dbResVersion || isExcludeDBRes) {
                            //把已经是最新版本或者需要排除的数据库热词从列表中移除
                            dbResourceArrayByLang = CommonUtil.removeJSONObj(dbResourceArrayByLang, k);
                            k--;
                        }
                    }
                    if (dbResourceArrayByLang.length() > 0) {
                        // Set if any dictionary type has entries left, and never reset afterwards.
                        isLatestDBResourceExsit = true;
                    }
                    try {
                        dbResource.put(dictType, dbResourceArrayByLang);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // The three flags travel inside the same object, so the caller reads the pruning
            // results alongside the pruned lists.
            configObj.put("isLatestWebResourceExsit", isLatestWebResourceExsit);
            configObj.put("isLatestDBResourceExsit", isLatestDBResourceExsit);
            configObj.put("isLatestWebResShouldBeForceUpdate", isLatestWebResShouldBeForceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configObj;
    }

    /**
     * 从服务器获取配置文件信息::使用开源库Volley请求
     */
    public static void obtainConfigInfoUsingVolleyWithOkhttp(final WeakHandler downloadHandler) {
        // A new request queue is created on every call and stopped once its answer is delivered.
        final RequestQueue queue = Volley.newRequestQueue(
                GlobalDictApplication.getCurrentApplicationContext(),
                new OkHttpStack());//注设置okhttp请求,使用okhttp下载

        String configUrl = AppConfigUtil.getInstance().getResourceConfigUrl();
        LogUtil.d(configUrl);
        // A null request body makes Volley send a GET.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(configUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both listeners stop the per-call queue before posting. Success and failure use
                // the same what value and differ only in whether obj is null.
                queue.stop();
                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = response;
                downloadHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = null;
                downloadHandler.sendMessage(msg);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the default locale, such as "en-US", so the server can pick a language.
                headers.put("accept-language", Locale.getDefault().getLanguage()
                        + "-" + Locale.getDefault().getCountry());
                return headers;
            }
        };
        queue.add(jsonObjReq);
    }

    /**
     * 从服务器获取配置文件信息::使用okhttp、HttpURLConnection请求
     */
    public static void obtainConfigInfoFromServer(final WeakHandler downloadHandler, final boolean isUsingOkHttp) {
        // Each call starts its own thread because getInputStream blocks.
        new Thread(){
            @Override
            public void run() {
                JSONObject configObj = null;
                try {
                    URL checkUrl = new URL(AppConfigUtil.getInstance().getResourceConfigUrl());
                    HttpURLConnection urlConnection;
                    if (isUsingOkHttp) {//注设置okhttp请求
                        OkHttpClient okHttpClient = new OkHttpClient();
                        // OkHttp hands back a standard HttpURLConnection, so both branches share
                        // the code below.
                        urlConnection = okHttpClient.open(checkUrl);
                    } else {
                        urlConnection = (HttpURLConnection) checkUrl.openConnection();
                    }
                    urlConnection.addRequestProperty("accept-language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                    // Connecting and reading each give up after 5000 ms, and the failure is caught
                    // below.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    InputStream configInputStream = urlConnection.getInputStream();
                    String configStr = CommonUtil.inputStream2String(configInputStream);
                    configObj = new JSONObject(configStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                msg.what = 256;
                msg.obj = configObj;
                downloadHandler.sendMessage(msg);
            };
        }.start();

    }

    /**
     * 下载网页资源、热词
     *
     * @param isSilenceDownload 是否是静默下载（对于后台批量下载，用户不能够知晓，对用户无影响）
     */
    public static void downloadResource(JSONObject configObj, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isSilenceDownload, boolean isDownloadBackground) {
        // A fresh Downloader is used for every call. The download itself and its reporting to the
        // handler happen there.
        Downloader downloader = new Downloader();
        downloader.downloadResource(configObj, downloadHandler, isUsingOkHttp, isSilenceDownload, isDownloadBackground);
    }

    /**
     * 下载网页资源、热词
     *
     * @param isSilenceDownload 是否是静默下载（对于后台批量下载，用户不能够知晓，对用户无影响）
     */
    public static void downloadResource(JSONObject configObj, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isSilenceDownload) {
        // Uses false for isDownloadBackground.
        downloadResource(configObj, downloadHandler, isUsingOkHttp, isSilenceDownload, false);
    }
}
