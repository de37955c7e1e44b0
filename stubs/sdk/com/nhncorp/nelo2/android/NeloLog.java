/*
 * Stand-in for the NELO2 Android log collector SDK: the one member the app calls. It keeps no
 * log and contacts nothing; the collector host and port it is given are never connected to.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;

public class NeloLog {

    private NeloLog() {
    }

    public static void init(Context context, String host, int port, String projectName, String projectVersion) {
    }
}
