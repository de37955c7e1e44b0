/*
 * Classifies the current connection and sends a low-priority ping through the shared OkHttp
 * client. checkNetworkStatus returns 2 for Wi-Fi or a connected WiMAX network, 1 for mobile data
 * and 0 otherwise. StatsUtil compares against these numbers to decide between sending a log now
 * and caching it.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetworkUtil {
    /**
     * Queries the application context's ConnectivityManager on each call, so the result reflects
     * the moment of the call and nothing is cached.
     */
    public static int checkNetworkStatus(){
        ConnectivityManager cm = (ConnectivityManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        // A missing active network, a state other than CONNECTED, or a connected type that is
        // neither Wi-Fi, WiMAX nor mobile (Ethernet, for example) falls through to 0.
        if(activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED){
            if(activeNetwork.getTypeName().contains("WIFI") || (networkInfo != null && networkInfo.isConnected()) ){
                return 2;
            }else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){ //3G
                return 1;
            }
        }
        return 0;
    }

    public static void pingHost(){
        InputStream inputStream = null;
        try {
            // This lowers the priority of the calling thread itself, and the thread keeps that
            // priority after the method returns.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            HttpURLConnection httpPingCon = OKHttpClientUtil.getInstance().getClient().open(OKHttpClientUtil.getInstance().getPingURL());
            // Opening the input stream sends the request. Any exception is printed and swallowed,
            // and the stream is closed in finally whether or not the call succeeded.
            inputStream = httpPingCon.getInputStream();
            int pingStatus = httpPingCon.getResponseCode();
            LogUtil.d("ping status is " + pingStatus);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
