package com.naver.android.hybrid.pluginapi;

import com.naver.android.hybrid.HybridArgs;
import com.naver.android.hybrid.HybridWebView;

import org.json.JSONException;

/**
 * Base of the plugins a page reaches by service name (res/xml/config.xml). PluginManager makes
 * one instance per service and web view, initializes it once, then calls execute per action.
 */
public class HybridPlugin {
    public HybridInterface hybridInterface;
    public HybridWebView webView;

    public void initialize(HybridInterface hybridInterface, HybridWebView webView) {
        this.hybridInterface = hybridInterface;
        this.webView = webView;
    }

    /**
     * Runs the action; false means the action is unknown (the page gets INVALID_ACTION).
     */
    public boolean execute(String action, HybridArgs args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
