/*
 * Performs one HTTP GET with the SDK timeout, an optional User-Agent, the WebView's cookies and
 * any extra headers, and returns the outcome in a ResponseData. The overload without a flag takes
 * the cookie setting from NeoIdDefine.USE_COOKIE_AUTH. Failures do not throw: a timeout, an
 * unverified peer certificate or any other I/O error is recorded in mStat instead.
 */
package com.nhn.android.neoid.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.nhn.android.neoid.data.NeoIdDefine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Sends one GET request and returns what came back. The parameters travel in the URL; the body is
 * read as UTF-8 whatever the status code is.
 */
public class CommonConnection {

    private static final String TAG = "NeoIdSDK|CommonConnection";

    public static ResponseData request(Context context, String requestUrl, String userAgent,
            Map<String, String> requestHeaderMap) {
        return request(context, requestUrl, userAgent, requestHeaderMap, NeoIdDefine.USE_COOKIE_AUTH);
    }

    /**
     * @param useCookie when true, the cookies the WebView holds for the URL are sent with it
     */
    public static ResponseData request(Context context, String requestUrl, String userAgent,
            Map<String, String> requestHeaderMap, boolean useCookie) {
        ResponseData responseData = new ResponseData();
        // The URL is recorded before connecting, so a failed request still reports which URL was
        // asked for.
        responseData.mUrl = requestUrl;

        if (NeoIdDefine.DEVELOPER_VERSION) {
            Log.d(TAG, "request url:" + requestUrl);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(NeoIdDefine.TIMEOUT);
            conn.setReadTimeout(NeoIdDefine.TIMEOUT);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // Cookies come from the WebView's CookieManager, so a session created by web login is
            // sent with this request. A null or empty cookie string adds no header.
            if (useCookie) {
                String cookies = CookieManager.getInstance().getCookie(requestUrl);
                if (!TextUtils.isEmpty(cookies)) {
                    conn.setRequestProperty("Cookie", cookies);
                }
            }
            // The extra headers are set last, so an entry named User-Agent or Cookie replaces the
            // value set above.
            if (requestHeaderMap != null) {
                for (Map.Entry<String, String> entry : requestHeaderMap.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // getResponseCode sends the request and waits for the status. An error before this
            // point reaches the catches below with mStatusCode still 0 and mContent null.
            responseData.mStatusCode = conn.getResponseCode();
            // For codes of 400 and above the body comes from the error stream, because
            // getInputStream throws for them. getErrorStream may return null when there is no
            // body, hence the null check.
            InputStream in = responseData.mStatusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                try {
                    responseData.mContent = readContent(in);
                } finally {
                    in.close();
                }
            }

            // Only exactly 200 counts as SUCCESS. A 204, for example, gives FAIL even though any
            // body it had was read.
            if (responseData.mStatusCode == HttpURLConnection.HTTP_OK) {
                responseData.mStat = ResponseData.ResponseDataStat.SUCCESS;
            } else {
                responseData.mStat = ResponseData.ResponseDataStat.FAIL;
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException and SSLPeerUnverifiedException are IOExceptions too. They
            // must be caught before the general IOException to get their own stat.
            e.printStackTrace();
            responseData.mStat = ResponseData.ResponseDataStat.CONNECTION_TIMEOUT;
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
            responseData.mStat = ResponseData.ResponseDataStat.NO_PEER_CERTIFICATE;
        } catch (IOException e) {
            e.printStackTrace();
            responseData.mStat = ResponseData.ResponseDataStat.CONNECTION_FAIL;
        } finally {
            // disconnect runs on every path, including after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (NeoIdDefine.DEVELOPER_VERSION) {
            Log.d(TAG, "status:" + responseData.mStatusCode + ", stat:" + responseData.mStat);
        }
        return responseData;
    }

    private static String readContent(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 at the end of the stream. All chunks are collected before decoding, so a
        // UTF-8 character split across two 4096-byte reads is still decoded correctly.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
