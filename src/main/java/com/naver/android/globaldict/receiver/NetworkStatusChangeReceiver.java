/*
 * Turns each broadcast into a message with what 0 and arg1 set to NetworkUtil.checkNetworkStatus,
 * sent to the handler given through setReceiveHandler. When that status is 2, it also sends the
 * stored stats logs.
 */
package com.naver.android.globaldict.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.globaldict.util.WeakHandler;

public class NetworkStatusChangeReceiver extends BroadcastReceiver {

    private WeakHandler mReceiveHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 回调至指定的Handler
        int netWorkStatus = NetworkUtil.checkNetworkStatus();
        LogUtil.d("status " + netWorkStatus);

        // With no handler set, the status is only logged, and the log-sending check below still
        // runs.
        if (mReceiveHandler != null) {
            // Message.obtain takes a message from the platform pool rather than allocating a new
            // one.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = netWorkStatus;
            mReceiveHandler.sendMessage(msg);
        }

        if (netWorkStatus == 2) {
            // 网络状态为2时发送保存的统计日志
            StatsUtil.sendStoredLog();
        }
    }

    /**
     * Replaces any earlier handler; passing null stops message delivery.
     */
    public void setReceiveHandler(WeakHandler receiveHandler) {
        mReceiveHandler = receiveHandler;
    }
}
