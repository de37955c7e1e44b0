package com.nhn.android.neoid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.neoid.data.NeoIdApiResponse;

/**
 * Receives the result of an API call or a login screen on the main thread. The SDK sends every
 * result with what = 0 and the response (null when the request threw) as obj.
 */
public abstract class NeoIdHandler extends Handler {

    public NeoIdHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run((NeoIdApiResponse) msg.obj);
    }

    public abstract void run(NeoIdApiResponse res);
}
