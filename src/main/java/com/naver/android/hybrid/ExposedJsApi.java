package com.naver.android.hybrid;

import android.webkit.JavascriptInterface;

import com.naver.android.hybrid.pluginapi.PluginManager;

/**
 * The object a page sees as _cordovaNative. Its methods run on the WebView's bridge thread, not
 * on the UI thread.
 */
public class ExposedJsApi {

    private PluginManager pluginManager;
    private NativeToJsMessageQueue jsMessageQueue;

    public ExposedJsApi(PluginManager pluginManager, NativeToJsMessageQueue jsMessageQueue) {
        this.pluginManager = pluginManager;
        this.jsMessageQueue = jsMessageQueue;
    }

    /**
     * Runs the action and returns the messages queued while it ran (see NativeToJsMessageQueue
     * for their format), so a result given at once needs no second trip.
     */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String arguments) {
        // While paused, a result does not tell the page to pull: it comes back from here.
        jsMessageQueue.setPaused(true);
        try {
            pluginManager.exec(service, action, callbackId, arguments);
            return jsMessageQueue.popAndEncode();
        } finally {
            jsMessageQueue.setPaused(false);
        }
    }

    @JavascriptInterface
    public void setNativeToJsBridgeMode(int value) {
        jsMessageQueue.setBridgeMode(value);
    }

    /**
     * The messages queued since the last exec or retrieve.
     */
    @JavascriptInterface
    public String retrieveJsMessages() {
        return jsMessageQueue.popAndEncode();
    }
}
