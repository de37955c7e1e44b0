/*
 * Pairs the page's callbackId with its web view so a plugin can answer by handing a PluginResult
 * to HybridWebView.sendPluginResult under that id. The success overloads wrap a JSON object,
 * string, JSON array or int with status OK and keepCallback false, so the callback closes.
 */
package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers one exec call of the page. It may be kept and answered later from any thread.
 */
public class CallbackContext {
    private final String callbackId;
    private final HybridWebView webView;

    public CallbackContext(String callbackId, HybridWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /**
     * Use this with a hand-built PluginResult to send a non-OK status or to set keepCallback.
     */
    public void sendPluginResult(PluginResult pluginResult) {
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }
}
