/*
 * Shows one JavaScript-enabled WebView as the whole screen and lets it load every URL except the
 * finish URL, which goes to NeoIdSdkManager.callFinish before the activity closes. Back reports a
 * CLIENT_USER_CANCEL response carrying the URL of the page then shown.
 */
package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdDefine;
import com.nhn.android.neoid.data.NeoIdErrorCode;

/**
 * Shows the ID login or join page given in the "url" extra. Reaching the finish URL calls it
 * through NeoIdSdkManager.callFinish and closes; back closes with a user-cancel result.
 */
public class NeoIdInAppBrowserActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the finish URL itself; any other
                // URL returns false and loads as usual.
                if (url.startsWith(NeoIdDefine.URLCOND_FINISH)) {
                    NeoIdSdkManager.callFinish(NeoIdInAppBrowserActivity.this, url, null);
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(mWebView);
        // The first page comes only from the "url" string extra of the launching intent.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        NeoIdSdkManager.propagationResult(new NeoIdApiResponse(mWebView.getUrl(), null, NeoIdErrorCode.CLIENT_USER_CANCEL), null);
        finish();
    }
}
