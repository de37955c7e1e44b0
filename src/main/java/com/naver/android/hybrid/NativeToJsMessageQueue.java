package com.naver.android.hybrid;

import android.util.Log;

import com.naver.android.hybrid.pluginapi.HybridInterface;
import com.naver.android.hybrid.pluginapi.PluginResult;

import java.util.LinkedList;

/**
 * Holds what Java sends to the page until the page takes it: the return value of
 * _cordovaNative.exec carries what was queued while the action ran, and
 * _cordovaNative.retrieveJsMessages() what was queued later.
 *
 * Both return the messages one after another, each as "<length> <message>", where length is
 * the message's length in UTF-16 units (JavaScript's String length) and is followed by one
 * space; nothing queued gives "". A message is either
 *   "J<script>"                                       javascript for the page to run, or
 *   "<S|F><keep><status> <callbackId> <payload>"      a plugin result:
 * S for the statuses OK and NO_RESULT, F for the others; keep is 1 when the callback stays
 * open for more results, else 0; status is the PluginResult.Status ordinal (OK = 1,
 * INVALID_ACTION = 7, ...); payload is "s<text>" for a string, "n<number>" for a number,
 * "N" for null, or the JSON text itself for an array or object.
 * For example success("ok") for callbackId "CommonUtilPlugin1" gives "25 S01 CommonUtilPlugin1 sok".
 *
 * A message queued outside exec tells the page to pull, by the bridge mode the page chose:
 * ONLINE_EVENT (the default) flips the WebView's network state, so the page gets an "online"
 * or "offline" event and calls retrieveJsMessages(); POLLING does nothing, the page polls.
 */
public class NativeToJsMessageQueue {
    private static final String LOG_TAG = "JsMessageQueue";

    public static final int BRIDGE_MODE_POLLING = 0;
    public static final int BRIDGE_MODE_ONLINE_EVENT = 2;
    private static final int DEFAULT_BRIDGE_MODE = BRIDGE_MODE_ONLINE_EVENT;

    private final LinkedList<String> queue = new LinkedList<String>();

    private final HybridWebView webView;
    private final HybridInterface hybridInterface;

    private int bridgeMode = DEFAULT_BRIDGE_MODE;
    private boolean paused;
    private boolean online = true;

    public NativeToJsMessageQueue(HybridWebView webView, HybridInterface hybridInterface) {
        this.webView = webView;
        this.hybridInterface = hybridInterface;
    }

    public synchronized void setBridgeMode(int value) {
        if (value == BRIDGE_MODE_POLLING || value == BRIDGE_MODE_ONLINE_EVENT) {
            bridgeMode = value;
        } else {
            Log.d(LOG_TAG, "Invalid NativeToJsBridgeMode: " + value);
        }
    }

    /**
     * Drops what is queued and goes back to the default bridge mode.
     */
    public synchronized void reset() {
        queue.clear();
        bridgeMode = DEFAULT_BRIDGE_MODE;
    }

    public synchronized void setPaused(boolean value) {
        paused = value;
        if (!paused && !queue.isEmpty()) {
            notifyPage();
        }
    }

    /**
     * Takes every queued message, encoded as the class comment says.
     */
    public synchronized String popAndEncode() {
        StringBuilder sb = new StringBuilder();
        for (String message : queue) {
            sb.append(message.length()).append(' ').append(message);
        }
        queue.clear();
        return sb.toString();
    }

    public void addJavaScript(String statement) {
        enqueue("J" + statement);
    }

    public void addPluginResult(PluginResult result, String callbackId) {
        // A NO_RESULT that keeps the callback only says an answer comes later: nothing to send.
        if (result.getStatus() == PluginResult.Status.NO_RESULT.ordinal() && result.getKeepCallback()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(result.getStatus() <= PluginResult.Status.OK.ordinal() ? 'S' : 'F')
          .append(result.getKeepCallback() ? '1' : '0')
          .append(result.getStatus())
          .append(' ')
          .append(callbackId)
          .append(' ');
        switch (result.getMessageType()) {
            case PluginResult.MESSAGE_TYPE_STRING:
                sb.append('s').append(result.getMessage());
                break;
            case PluginResult.MESSAGE_TYPE_NUMBER:
                sb.append('n').append(result.getMessage());
                break;
            case PluginResult.MESSAGE_TYPE_NULL:
                sb.append('N');
                break;
            default: // MESSAGE_TYPE_JSON
                sb.append(result.getMessage());
                break;
        }
        enqueue(sb.toString());
    }

    private synchronized void enqueue(String message) {
        queue.add(message);
        if (!paused) {
            notifyPage();
        }
    }

    private void notifyPage() {
        if (bridgeMode == BRIDGE_MODE_ONLINE_EVENT) {
            hybridInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    online = !online;
                    webView.setNetworkAvailable(online);
                }
            });
        }
    }
}
