/*
 * Static forwarding layer over the platform logger: each method passes its tag and message
 * unchanged at info, debug or error level, so all SDK code logs through one class.
 */
package com.mirorix.sj.log;

/**
 * SDK日志，转发到android.util.Log
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    /**
     * Called when the application terminates. Logging only forwards to android.util.Log, which
     * holds nothing of ours, so there is nothing to release.
     */
    public static void destory() {
    }

}
