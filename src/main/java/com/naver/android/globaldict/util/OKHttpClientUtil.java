/*
 * Holds one OkHttpClient shared across the process, backed by a pool that keeps up to 10 idle
 * connections alive for 300 seconds. It also holds the ping URL, read from AppConfigUtil when the
 * first instance is created. Callers go through getInstance, then use getClient, getPingURL or
 * getConnectionCount.
 */
package com.naver.android.globaldict.util;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * for: http client with okhttp library
 * description: use singleton pattern with double-lock safe policy
 */
public class OKHttpClientUtil {
    private static volatile OKHttpClientUtil instance = null;
    private static OkHttpClient client = new OkHttpClient();
    private static ConnectionPool pool = new ConnectionPool(10, 300 * 1000);
    private static URL pingUrl = null;
    static {
        client.setConnectionPool(pool);
    }
    /**
     * singleton prevent construct from outside
     */
    private OKHttpClientUtil() {}

    public static OKHttpClientUtil getInstance(){
        if(instance == null){
            synchronized(OKHttpClientUtil.class){
                if(instance == null){
                    try {
                        // If the configured ping host is malformed, the exception is printed,
                        // pingUrl stays null and getPingURL returns null.
                        pingUrl = new URL(AppConfigUtil.getInstance().getPinghostUrl());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                instance = new OKHttpClientUtil();
            }
        }
        return instance;
    }

    public URL getPingURL(){
        return pingUrl;
    }

    public OkHttpClient getClient(){
        // The timeouts are reset on every call: 15 s to connect and 10 s to read. Because the
        // client is static and shared, these values apply to every caller of getClient.
        client.setConnectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        return client;
    }

    public int getConnectionCount(){
        return client.getConnectionPool().getHttpConnectionCount();
    }
}
