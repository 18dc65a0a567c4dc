// Replacement for the Tencent MTA analytics SDK (com.tencent.stat): crash reporting switch.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
    private static final StatCrashReporter INSTANCE = new StatCrashReporter();
    private boolean jniNativeCrash;

    public static StatCrashReporter getStatCrashReporter(Context context) { return INSTANCE; }

    /**
     * This only stores the flag, and nothing reads it; MTA's reporter uses it to switch native
     * crash capture on.
     */
    public void setJniNativeCrashStatus(boolean status) { jniNativeCrash = status; }
}
