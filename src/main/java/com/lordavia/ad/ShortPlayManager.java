/*
 * Keeps one shared short-drama feed fragment, starting the SDK with the application and a fixed
 * app id the first time a fragment is asked for.
 */
package com.lordavia.ad;

import androidx.fragment.app.Fragment;

import com.lordavia.core.AdBaseApplication;

import shortplay.sdk.ShortPlaySdk;

/**
 * Fronts the short-drama content SDK: starts it on first use and hands out its drama feed.
 */
public class ShortPlayManager {
    private static final String APP_ID = "100486";
    private static ShortPlayManager instance;
    private Fragment fragment;

    public static synchronized ShortPlayManager getInstance() {
        if (instance == null) instance = new ShortPlayManager();
        return instance;
    }

    /** The drama feed fragment, or null when the SDK cannot start. */
    public Fragment getShortPlayFragment() {
        // The same fragment is returned on every call until onDestroy clears it.
        if (fragment == null) {
            // isStarted keeps the SDK from being started twice when a later screen asks for a new
            // fragment.
            if (!ShortPlaySdk.isStarted()) ShortPlaySdk.start(AdBaseApplication.getInstance(), APP_ID);
            fragment = ShortPlaySdk.createDramaFeed();
        }
        return fragment;
    }

    /** The screen is gone: its fragment is dropped, the next screen gets a new one. */
    public void onDestroy() {
        // Only the reference is dropped; the SDK stays started.
        fragment = null;
    }
}
