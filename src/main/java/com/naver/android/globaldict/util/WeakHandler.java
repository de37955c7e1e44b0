package com.naver.android.globaldict.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers messages to a Handler.Callback on the main looper, whichever thread builds it or sends
 * to it. The callback is held strongly: many owners pass an anonymous or local one that nothing
 * else keeps.
 */
public class WeakHandler {
    private final Handler mHandler;

    public WeakHandler(Handler.Callback callback) {
        mHandler = new Handler(Looper.getMainLooper(), callback);
    }

    public final boolean sendMessage(Message msg) {
        return mHandler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mHandler.sendMessageDelayed(msg, delayMillis);
    }
}
