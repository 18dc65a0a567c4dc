/*
 * Turns the end of ad config loading into a broadcast inside this app.
 */
package com.lordavia.ad;

import android.content.Context;
import android.content.Intent;

/**
 * Told by AdManager.init when the ad config is loaded: announces it to the app (SplashActivity
 * waits for this broadcast).
 */
public class AdInitCallback {
    public static final String ACTION_CONFIG_LOADED = "com.lordavia.ad.action.configuration.load";

    public void onConfigLoaded(Context context) {
        // setPackage limits delivery to receivers in this app, so other apps never get the
        // broadcast.
        context.sendBroadcast(new Intent(ACTION_CONFIG_LOADED).setPackage(context.getPackageName()));
    }
}
