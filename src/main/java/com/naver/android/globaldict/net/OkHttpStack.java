package com.naver.android.globaldict.net;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley HttpStack whose connections are opened by okhttp instead of the platform's
 * HttpURLConnection.
 */
public class OkHttpStack extends HurlStack {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return client.open(url);
    }
}
