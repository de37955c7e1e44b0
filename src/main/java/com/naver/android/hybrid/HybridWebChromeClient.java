package com.naver.android.hybrid;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.naver.android.hybrid.pluginapi.HybridInterface;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also carries the bridge through prompt() for the SDKs where HybridWebView does not expose
 * _cordovaNative. The prompt's default value says what is asked:
 * "gap:" + [service, action, callbackId] with the arguments JSON as the message runs exec;
 * "gap_bridge_mode:" with the mode as the message sets the bridge mode;
 * "gap_poll:" retrieves the queued messages. The answer is the prompt's return value.
 */
public class HybridWebChromeClient extends WebChromeClient {

    private HybridWebView mWebView;

    public HybridWebChromeClient(HybridInterface hybridInterface, HybridWebView webView) {
        mWebView = webView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (defaultValue != null && defaultValue.startsWith("gap:")) {
            try {
                JSONArray array = new JSONArray(defaultValue.substring(4));
                result.confirm(mWebView.exposedJsApi.exec(array.getString(0), array.getString(1), array.getString(2), message));
            } catch (JSONException e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;
        } else if (defaultValue != null && defaultValue.startsWith("gap_bridge_mode:")) {
            mWebView.exposedJsApi.setNativeToJsBridgeMode(Integer.parseInt(message));
            result.confirm("");
            return true;
        } else if (defaultValue != null && defaultValue.startsWith("gap_poll:")) {
            result.confirm(mWebView.exposedJsApi.retrieveJsMessages());
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
