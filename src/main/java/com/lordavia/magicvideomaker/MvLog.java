/*
 * Static logging helpers over android.util.Log. The overloads take a message, an optional custom
 * tag and an optional throwable, and calls without a tag use TAG. Only the debug-level methods
 * consult the enabled flag, so setEnabled(false) silences debug output while error, info, verbose
 * and warning calls always reach Log.
 */
package com.lordavia.magicvideomaker;

import android.util.Log;

public class MvLog {
    public static final String TAG = "lordavia_tag";
    /**
     * Public, mutable and process-wide. It is read on every debug call, so toggling it takes
     * effect at once for all callers.
     */
    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        MvLog.enabled = enabled;
    }

    public static void logError(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }

    public static void logInfo(String msg, Throwable throwable) {
        Log.i(TAG, msg, throwable);
    }

    public static void logVerbose(String msg, Throwable throwable) {
        Log.v(TAG, msg, throwable);
    }

    public static void logWarning(String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
    }

    public static void logDebug(String msg, Throwable throwable) {
        // Delegates to the tagged overload so the enabled check lives in one place.
        logDebug(TAG, msg, throwable);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Overloads are not grouped by level; each forwards its arguments unchanged to the matching
     * Log method.
     */
    public static void logWarning(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void logDebug(String tag, String msg, Throwable throwable) {
        if (enabled) {
            Log.d(tag, msg, throwable);
        }
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logInfo(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    public static void logVerbose(String tag, String msg, Throwable throwable) {
        Log.v(tag, msg, throwable);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logDebug(String msg) {
        // Same delegation as the throwable variant: the default tag is filled in, and the tagged
        // overload applies the enabled check.
        logDebug(TAG,msg);
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag,msg);
        }
    }
}
