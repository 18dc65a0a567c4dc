/*
 * Holds the build channel in a static field and reads the ad and feature switches from the
 * "app_holder" preferences each time they are asked for. The single instance is made on first use.
 * All reads go through the Application instance, so they work only after the Application's
 * onCreate has run. Missing keys fall back to the defaults in each getter.
 */
package com.lordavia.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.core.AdBaseApplication;

/**
 * The app's build channel and its ad settings, kept in the "app_holder" preferences: whether the
 * networks' ads and the own ads are on, the ad config update strings (JSON, position -> displays)
 * and whether the splash skips asking for permissions.
 */
public class AppHolder {
    /**
     * Static and in memory only. It must be set before initialize, which writes whatever value it
     * holds into the preferences.
     */
    private static String channel;
    private static AppHolder instance;
    /**
     * The same no-op listener is handed out to every caller.
     */
    private final AbstractStrategyAd.StrategyListener adListener = new AbstractStrategyAd.NoOpStrategyListener();

    public static void setChannel(String channel) {
        AppHolder.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * Synchronized so two threads asking at once still get one instance.
     */
    public static synchronized AppHolder getInstance() {
        if (instance == null) instance = new AppHolder();
        return instance;
    }

    /**
     * The preferences are fetched on every call instead of cached.
     */
    private SharedPreferences prefs() {
        return AdBaseApplication.getInstance().getSharedPreferences("app_holder", Context.MODE_PRIVATE);
    }

    public boolean isAdEnabled() {
        // Defaults to on when the key was never written. This value is separate from the
        // Application's in-memory ad switch.
        return prefs().getBoolean("ad_enabled", true);
    }

    public boolean isOwnAdEnabled() {
        return prefs().getBoolean("own_ad_enabled", true);
    }

    public String getAdConfig() {
        // Null when no config string has been stored.
        return prefs().getString("ad_config", null);
    }

    /** Counts the launches and records the channel this launch runs under. */
    public void initialize() {
        SharedPreferences prefs = prefs();
        // Reads the old count and writes it plus one; for example, 3 becomes 4. apply writes in
        // the background, so the new value can be read at once but is not yet on disk.
        prefs.edit().putString("channel", channel).putInt("launch_count", prefs.getInt("launch_count", 0) + 1).apply();
    }

    public boolean shouldSkipPermissions() {
        // Off unless the preference was stored as true.
        return prefs().getBoolean("skip_permissions", false);
    }

    /** Whether the short-drama feature is open. */
    public boolean isOpenDJ() {
        return prefs().getBoolean("open_dj", true);
    }

    /**
     * Always the no-op listener created with this object.
     */
    public AbstractStrategyAd.StrategyListener getAdListener() {
        return adListener;
    }
}
