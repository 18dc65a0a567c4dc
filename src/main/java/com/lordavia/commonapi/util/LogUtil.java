/*
 * Offers many aliases over android.util.Log. The methods without a tag all log under commonapi,
 * while debug(tag, msg), debugWithTag and logDebug use the caller's tag.
 */
package com.lordavia.commonapi.util;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtil {
    private static final String TAG = "commonapi";

    public static void d(String msg) { Log.d(TAG, msg); }
    public static void debug(String msg) { Log.d(TAG, msg); }
    /**
     * String.valueOf lets any object be logged, and a null message prints as the text null.
     */
    public static void debug(String tag, Object msg) { Log.d(tag, String.valueOf(msg)); }
    public static void debugWithTag(String tag, String msg) { Log.d(tag, msg); }
    public static void logDebug(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String msg) { Log.i(TAG, msg); }
    public static void info(String msg) { Log.i(TAG, msg); }
    public static void log(String msg) { Log.i(TAG, msg); }
    public static void e(String msg) { Log.e(TAG, msg); }
    public static void e(String msg, Throwable e) { Log.e(TAG, msg, e); }
    public static void error(String msg) { Log.e(TAG, msg); }
    public static void error(String msg, Throwable e) { Log.e(TAG, msg, e); }
    public static void errorWithThrowable(String msg, Throwable e) { Log.e(TAG, msg, e); }
    public static void logError(String msg) { Log.e(TAG, msg); }
    /**
     * Logs at verbose level, even though it takes a throwable like the error methods.
     */
    public static void v(String msg, Throwable e) { Log.v(TAG, msg, e); }
}
