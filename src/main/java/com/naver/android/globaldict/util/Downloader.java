/*
 * downloadResource runs download on a new thread; download lists, through addIfNotLatest, each
 * entry whose stored version differs, checks the SD card and free space, then calls
 * downloadAndUnzip for each listed entry in order and returns the first nonzero status.
 * addIfNotLatest fills three parallel lists (resource, preference key, zip path) that share an
 * index, plus the byte total and the dictionary types, and the read loop counts bytes against that
 * total. These fields are filled during one download and never cleared. stopDownload sets a flag
 * that the read loop and the resource loop both check.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Process;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 资源文件下载器
 * Downloads, on its own thread, every web resource ("webRes") and every resource of the listed
 * dictionaries ("dbRes"/<type>, for the types in "supportedDictTypes") whose stored version
 * differs from the config's. Each entry names its zip by "url" and its md5 by "md5"; the
 * config's "sendLogUrl" receives the download log. Web zips unpack into the web root, dictionary
 * zips into dbRes/<type>/. Messages: 257 total bytes, 258 bytes so far, 265 web resources ready,
 * 264 done; 259 network, 261 space, 262 SD card, 263 md5.
 */
public class Downloader {

    /**
     * The preferences file takes DownLoadUtil's simple name, not this class's, so stored versions
     * live in the file opened under that name.
     */
    private static final String PREFERENCE_NAME = DownLoadUtil.class.getSimpleName();

    private int mTag;
    /**
     * Volatile because stopDownload runs on the caller's thread while the download thread reads
     * the flag on every buffer read.
     */
    private volatile boolean isStopped = false;

    private final ArrayList<JSONObject> mResources = new ArrayList<JSONObject>();
    private final ArrayList<String> mPrefKeys = new ArrayList<String>();
    private final ArrayList<String> mZipPaths = new ArrayList<String>();
    private final ArrayList<String> mDictTypes = new ArrayList<String>();
    private long mTotalSize;
    private long mDownloadedSize;
    /**
     * mDownloadedSize counts resumed and newly read bytes across all resources; mPostedSize is the
     * value last sent as 258, used to pace progress.
     */
    private long mPostedSize;

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    /**
     * The zip being fetched stays in its temp folder, so a later download resumes it.
     */
    public void stopDownload() {
        isStopped = true;
    }

    public void downloadResource(JSONObject configObj, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isSilenceDownload) {
        downloadResource(configObj, downloadHandler, isUsingOkHttp, isSilenceDownload, false);
    }

    /**
     * @param isSilenceDownload 静默下载：不发送进度消息（257、258、265）
     * @param isDownloadBackground 后台下载：下载线程使用后台优先级
     */
    public void downloadResource(final JSONObject configObj, final WeakHandler downloadHandler, final boolean isUsingOkHttp, final boolean isSilenceDownload, final boolean isDownloadBackground) {
        new Thread() {
            @Override
            public void run() {
                if (isDownloadBackground) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }
                int resultStatus = download(configObj, downloadHandler, isUsingOkHttp, isSilenceDownload);
                // A stopped download sends nothing more.
                if (!isStopped) {
                    downloadHandler.sendEmptyMessage(resultStatus);
                }
            }
        }.start();
    }

    private int download(JSONObject configObj, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isSilenceDownload) {
        SharedPreferences storePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String webResRootPath = Global.WEB_RES_ROOT_PATH_URI_HEADER.replace("file:///mnt/sdcard", CommonUtil.getSDCardDir());
        String dbResRootPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes" + File.separator;

        JSONArray webResArray = configObj.optJSONArray("webRes");
        for (int i = 0; webResArray != null && i < webResArray.length(); i++) {
            JSONObject webRes = webResArray.optJSONObject(i);
            addIfNotLatest(storePreference, webRes, "_webRes_" + webRes.optString("name"), webResRootPath + "temp" + File.separator + webRes.optString("name") + ".zip", null);
        }
        // Indices below webResCount are web resources; the dictionary loop appends after them.
        int webResCount = mResources.size();

        JSONObject dbResource = configObj.optJSONObject("dbRes");
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        for (int i = 0; dbResource != null && supportedDictTypes != null && i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
            for (int k = 0; dbResourceArrayByLang != null && k < dbResourceArrayByLang.length(); k++) {
                JSONObject dbRes = dbResourceArrayByLang.optJSONObject(k);
                // The key is prefixed by the type, so one name under two types is versioned apart:
                // type a, name b gives key a_dbRes_b and zip dbRes/a/temp/b.zip.
                addIfNotLatest(storePreference, dbRes, dictType + "_dbRes_" + dbRes.optString("name"), dbResRootPath + dictType + File.separator + "temp" + File.separator + dbRes.optString("name") + ".zip", dictType);
            }
        }

        if (!CommonUtil.isSDCardAvaliable()) {
            return 262;
        }
        // The zips and their unpacked files both need room: size + unzipsize of every resource.
        long neededSize = mTotalSize;
        for (JSONObject res : mResources) {
            neededSize += res.optLong("unzipsize");
        }
        // Free space is taken as megabytes: 50 becomes 52428800 bytes, so a 30 MB zip with 60 MB
        // unpacked (94371840 bytes) returns 261.
        if (CommonUtil.getAvaliableSize() * 1024 * 1024 < neededSize) {
            return 261;
        }

        if (!isSilenceDownload) {
            // The total is sent as an int, so a total beyond Integer.MAX_VALUE wraps.
            sendMessage(downloadHandler, 257, (int) mTotalSize);
        }
        String sendLogUrl = configObj.optString("sendLogUrl", "");
        for (int i = 0; i < mResources.size(); i++) {
            // 网页资源先下载并解压，走查页面（265）才能从中加载
            if (i == webResCount && !isSilenceDownload) {
                // Sent once, when the first dictionary is reached, that is after every web
                // resource has unpacked.
                downloadHandler.sendEmptyMessage(265);
            }
            int resultStatus = downloadAndUnzip(storePreference, i, sendLogUrl, downloadHandler, isUsingOkHttp, isSilenceDownload);
            // A stopped resource returns 0, so the flag is checked here too; the thread then sends
            // nothing.
            if (resultStatus != 0 || isStopped) {
                return resultStatus;
            }
        }
        // With no dictionaries listed the loop never reaches webResCount, so 265 is sent here
        // instead; this also covers an empty list.
        if (webResCount == mResources.size() && !isSilenceDownload) {
            downloadHandler.sendEmptyMessage(265);
        }

        // Reached only when every listed resource unpacked without error.
        storePreference.edit().putBoolean("RESOURCE_DOWNLOAD_COMPLETE", true).commit();
        if (mDictTypes.size() > 0) {
            String dictlistStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", "[]");
            JSONArray dictsAry = new JSONArray();
            try {
                // A stored list that fails to parse is replaced by an empty array.
                dictsAry = new JSONArray(dictlistStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (String dictType : mDictTypes) {
                // A type is added only if its quoted form is absent from the JSON text: stored
                // ["a"] with types a and b becomes ["a","b"].
                if (!dictsAry.toString().contains("\"" + dictType + "\"")) {
                    dictsAry.put(dictType);
                }
            }
            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("DOWNLOAD_DICT_LIST_TAG", dictsAry.toString());
            GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
        }
        return 264;
    }

    /**
     * 与 updateConfigExcludeLatestResource 相同：本地版本与配置版本相同的资源不再下载
     */
    private void addIfNotLatest(SharedPreferences storePreference, JSONObject res, String prefKey, String zipPath, String dictType) {
        // An entry with no version, or version 0, whose key was never stored compares 0 with 0 and
        // is skipped.
        if (storePreference.getInt(prefKey, 0) != res.optInt("version")) {
            mResources.add(res);
            mPrefKeys.add(prefKey);
            mZipPaths.add(zipPath);
            mTotalSize += res.optLong("size");
            if (dictType != null && !mDictTypes.contains(dictType)) {
                mDictTypes.add(dictType);
            }
        }
    }

    /**
     * @return 0 when unpacked (or stopped), else the error message
     */
    private int downloadAndUnzip(SharedPreferences storePreference, int index, String sendLogUrl, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isSilenceDownload) {
        JSONObject res = mResources.get(index);
        String resDownloadUrl = res.optString("url");
        String expectedMd5 = res.optString("md5");
        File zipFile = new File(mZipPaths.get(index));
        // Creates the temp folder so the output stream can open the zip.
        zipFile.getParentFile().mkdirs();
        long ds = System.currentTimeMillis();
        // A zip left by a stopped download is resumed from its length.
        long doffset = zipFile.length() < res.optLong("size") ? zipFile.length() : 0;
        String failedReason = "";

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(resDownloadUrl);
            if (isUsingOkHttp) {//注设置okhttp请求
                urlConnection = new OkHttpClient().open(url);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            // Example: size 1000 with 400 bytes on disk sends Range bytes=400-; a file of 1000 or
            // more bytes is fetched again from 0 and overwritten.
            if (doffset > 0) {
                urlConnection.setRequestProperty("Range", "bytes=" + doffset + "-");
            }
            int statusCode = urlConnection.getResponseCode();
            // Any other status becomes an exception, caught below as a network failure and
            // returned as 259.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("status " + statusCode);
            }
            // A 200 means the server ignored the Range and sends the whole file, so the offset is
            // dropped and the zip overwritten rather than appended.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                doffset = 0;
            }
            is = urlConnection.getInputStream();
            fos = new FileOutputStream(zipFile, doffset > 0);
            // Resumed bytes count as downloaded, so progress starts where the earlier attempt
            // stopped.
            mDownloadedSize += doffset;
            byte[] buf = new byte[8192];
            int len;
            while (!isStopped && (len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                mDownloadedSize += len;
                // 进度每增加1%发送一次
                if (!isSilenceDownload && mDownloadedSize - mPostedSize >= mTotalSize / 100) {
                    mPostedSize = mDownloadedSize;
                    sendMessage(downloadHandler, 258, (int) mDownloadedSize);
                }
            }
            if (!isSilenceDownload) {
                // A last 258 so the handler sees the final count even below the 1% step.
                sendMessage(downloadHandler, 258, (int) mDownloadedSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while connecting or reading, including a bad URL, is recorded as
            // network.
            failedReason = "network";
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        if (isStopped) {
            // The partial zip is kept for resuming; no md5 check or log is done.
            return 0;
        }

        String actualMd5 = "";
        if (failedReason.length() == 0) {
            actualMd5 = MD5Util.getFileMD5Code(zipFile);
            // A mismatching zip is deleted, so the next attempt starts from 0 rather than resuming
            // bad bytes.
            if (!expectedMd5.equalsIgnoreCase(actualMd5)) {
                failedReason = "md5";
                zipFile.delete();
            }
        }
        if (sendLogUrl.length() > 0) {
            try {
                // The log goes out on success and failure alike, with the resume offset actually
                // used (0 after a 200) and both md5 values; its own errors are only printed.
                StatsUtil.sendResourceDownloadLog(sendLogUrl, URLEncoder.encode(resDownloadUrl, "utf-8"), Long.toString(ds), Long.toString(System.currentTimeMillis()),
                        failedReason.length() == 0 ? "success" : "fail", Long.toString(doffset), failedReason, expectedMd5, actualMd5, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (failedReason.length() > 0) {
            return failedReason.equals("md5") ? 263 : 259;
        }

        // The version is stored only after unzipping, so a resource interrupted before this point
        // stays out of date and is downloaded again next time.
        CommonUtil.unzip(zipFile.getPath(), true);
        zipFile.delete();
        storePreference.edit().putInt(mPrefKeys.get(index), res.optInt("version")).commit();
        return 0;
    }

    private void sendMessage(WeakHandler downloadHandler, int what, int size) {
        Message msg = Message.obtain();
        msg.what = what;
        // The size is boxed as an Integer in obj.
        msg.obj = size;
        downloadHandler.sendMessage(msg);
    }
}
