package com.naver.android.hybrid.pluginapi;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/**
 * What a screen hosting HybridWebViews offers its plugins.
 */
public interface HybridInterface {

    public Activity getActivity();

    public Object onMessage(String id, Object data);

    public ExecutorService getThreadPool();
}
