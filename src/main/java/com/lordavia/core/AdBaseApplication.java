/*
 * Application base that keeps a static reference to itself and a process-wide ad switch. The
 * switch starts on and is held only in memory, so it is on again after every process start.
 */
package com.lordavia.core;

import android.app.Application;

/**
 * Application base of an app with ads: holds the app-wide ad switch.
 */
public class AdBaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static AdBaseApplication instance;
    /**
     * Static and read without locking; it is on by default.
     */
    private static boolean adEnabled = true;

    public static AdBaseApplication getInstance() {
        return instance;
    }

    /** Whether ads may be shown at all; AdManager gives no strategy while this is false. */
    public static boolean isAdEnabled() {
        return adEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Although an instance method, it writes the static switch, so the change applies to every
     * caller of isAdEnabled.
     */
    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }

    /** Told when the splash screen starts. */
    public void onSplashStarted() {
    }

}
