/*
 * A debug logging helper that tags each message with the calling code's file name, line number and
 * method name, in the form "file#line -> method() : message". Each static level method turns a
 * null message into "null" and forwards it to one shared LogWorker. That worker reads the debug
 * flag once and, when the flag is off, drops every level except wtf.
 */
package com.naver.android.globaldict.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "LINE_DICTIONARY";


    private static final String NULL_STR = "null";

    private static final String LOG_FORMAT = "%s#%s -> %s() : %s";

    /**
     * Built when LogUtil is first loaded, so AppConfigUtil must already be usable at that point,
     * and later changes to its debug setting are not seen.
     */
    private static final LogWorker LOGGER = new LogWorker();


    public static void d(Object message) {

        if (message != null) {
            LOGGER.debug(message.toString());
        } else {
            LOGGER.debug(NULL_STR);
        }
    }

    public static void e(Object message) {
        if (message != null) {
            LOGGER.error(message.toString());
        } else {
            LOGGER.error(NULL_STR);
        }
    }

    public static void i(Object message) {
        if (message != null) {
            LOGGER.info(message.toString());
        } else {
            LOGGER.info(NULL_STR);
        }
    }

    public static void v(Object message) {
        if (message != null) {
            LOGGER.verbose(message.toString());
        } else {
            LOGGER.verbose(NULL_STR);
        }
    }

    public static void w(Object message) {
        if (message != null) {
            LOGGER.warn(message.toString());
        } else {
            LOGGER.warn(NULL_STR);
        }
    }

    public static void wtf(Object message) {
        if (message != null) {
            LOGGER.wtf(message.toString());
        } else {
            LOGGER.wtf(NULL_STR);
        }
    }

    private static class LogWorker {

        private boolean debug = false;

        private LogWorker() {
            debug = AppConfigUtil.getInstance().isDebug();
        }

        private StackTraceElement getInvocationSource() {

            // Index 5 counts back a fixed number of frames, past this method, the LogWorker level
            // method and the LogUtil static method, to reach the code that called LogUtil. Adding
            // or removing a wrapper layer makes it report the wrong caller.
            return Thread.currentThread().getStackTrace()[5];
        }

        public void debug(String message) {
            if (debug) {
                StackTraceElement trace = getInvocationSource();
                Log.d(TAG, String.format(LOG_FORMAT, trace.getFileName(), trace.getLineNumber(), trace.getMethodName(), message));
            }
        }

        public void error(String message) {
            if (debug) {
                StackTraceElement trace = getInvocationSource();
                Log.e(TAG, String.format(LOG_FORMAT, trace.getFileName(), trace.getLineNumber(), trace.getMethodName(), message));
            }
        }

        public void info(String message) {
            if (debug) {
                StackTraceElement trace = getInvocationSource();
                Log.i(TAG, String.format(LOG_FORMAT, trace.getFileName(), trace.getLineNumber(), trace.getMethodName(), message));
            }
        }

        public void verbose(String message) {
            if (debug) {
                StackTraceElement trace = getInvocationSource();
                Log.v(TAG, String.format(LOG_FORMAT, trace.getFileName(), trace.getLineNumber(), trace.getMethodName(), message));
            }
        }

        public void warn(String message) {
            if (debug) {
                StackTraceElement trace = getInvocationSource();
                Log.w(TAG, String.format(LOG_FORMAT, trace.getFileName(), trace.getLineNumber(), trace.getMethodName(), message));
            }
        }

        /**
         * Unlike the other levels, this ignores the debug flag, logs at error level and adds no
         * caller prefix.
         */
        public void wtf(String message) {
            Log.e(TAG, message);
        }
    }


}
