/*
 * Downloads a pronunciation MP3 on a new background thread into a cache folder on the SD card, and
 * returns nothing to the caller. The URL comes from
 * SecurityPronunFileLinker.pronunLink(urlSuffix); if that throws or gives an empty string, nothing
 * is done. Before downloading, the code creates the folder if needed and, when the folder is over
 * the size limit, has CommonUtil delete 200 files. The cached name is taken from urlSuffix, and
 * any existing file with that name is replaced by the new download.
 */
package com.naver.android.globaldict.util;

import com.naver.android.globaldict.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * mp3缓存
 *
 */
public class Mp3CacheUtil {
    public static final String MP3_CACHE_PATH_ROOT = "mp3Cache/";
    /**
     * Compared directly with the value from CommonUtil.getFolderSize, so it is in whatever unit
     * that method returns.
     */
    private static final float MP3_CACHE_MAX_SIZE = 6*1024;
    /**
     * Passed as the number of files to remove each time the limit is exceeded.
     */
    private static final int MP3_CACHE_FILE_DEL_NUM = 200;

    public static void downloadMp3WithUrlSuffix(final String urlSuffix) {

        new Thread() {
            @Override
            public void run() {
                URL mp3url = null;
                HttpURLConnection mp3Con = null;
                InputStream is = null;
                FileOutputStream fos = null;
                File mp3cacheFile = null;
                String basePronunURLStr = "";
                try {
                    basePronunURLStr = SecurityPronunFileLinker.pronunLink(urlSuffix);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // basePronunURLStr stays empty when pronunLink throws, so a failed link and an
                // empty link both skip the download.
                if (null != basePronunURLStr&&basePronunURLStr.length()>0) {
                    try {
                        String mp3CacheFullPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + Mp3CacheUtil.MP3_CACHE_PATH_ROOT;
                        File mp3CacheFolder = new File(mp3CacheFullPath);
                        // 没有mp3Cache文件夹则创建
                        if (!mp3CacheFolder.exists()) {
                            boolean isDirsCreated = mp3CacheFolder.mkdirs();
                            if (isDirsCreated) {
                                LogUtil.d("Created success!");
                            } else {
                                LogUtil.d("Created fail!");
                            }
                        }
                        //如果mp3Cache大小超过上限，就删除200个最旧的文件
                        float totalSpace = CommonUtil.getFolderSize(mp3CacheFolder);
                        if (totalSpace > MP3_CACHE_MAX_SIZE) {
                            LogUtil.d(" " + totalSpace);
                            CommonUtil.removeOlderFiles(mp3CacheFolder, MP3_CACHE_FILE_DEL_NUM);
                        }

                        byte[] buf = new byte[4018];
                        int len;

                        mp3url = new URL(basePronunURLStr);
                        mp3Con = (HttpURLConnection) mp3url.openConnection();
                        // Connecting may take up to 5 s and each read up to 10 s; a timeout throws
                        // into the catch below.
                        mp3Con.setConnectTimeout(5000);
                        mp3Con.setReadTimeout(10000);
                        mp3Con.connect();
                        is = mp3Con.getInputStream();


                        // The name runs from after the last '/' up to the last ".mp3", so
                        // "a/b/word.mp3" gives "word.mp3". A suffix without ".mp3" makes substring
                        // throw after the connection is already open; the file is still null then,
                        // so nothing is deleted.
                        String mp3cacheFilePath = mp3CacheFullPath + urlSuffix.substring(urlSuffix.lastIndexOf("/") + 1, urlSuffix.lastIndexOf(".mp3")) + ".mp3";
                        mp3cacheFile = new File(mp3cacheFilePath);
                        //如果之前有这个文件，先删了，保证新鲜的
                        if (mp3cacheFile.exists()) {
                            boolean isDeleted = mp3cacheFile.delete();
                            if (isDeleted) {
                                LogUtil.d("delete success!");
                            } else {
                                LogUtil.d("delete fail!");
                            }
                        }
                        //创建新文件
                        boolean isCacheFileCreated = mp3cacheFile.createNewFile();
                        if (isCacheFileCreated) {
                            LogUtil.d("Created success!");
                        } else {
                            LogUtil.d("Created fail!");
                        }

                        // Opened in append mode, but the file was just deleted and recreated, so
                        // writing starts from an empty file.
                        fos = new FileOutputStream(mp3cacheFile, true);
                        // 读取数据

                        while (true) {
                            len = is.read(buf);
                            if (len == -1) {
                                break;
                            }
                            fos.write(buf, 0, len);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A file cut short by a failed read is not kept under its final name.
                        if (null != mp3cacheFile) {
                            mp3cacheFile.delete();
                        }
                    } finally {
                        // Runs on success and on failure alike, releasing the connection and both
                        // streams.
                        if (null != mp3Con) {
                            mp3Con.disconnect();
                        }
                        if (null != is) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }


}
