/*
 * Both notifications send the same action through BroadcastHelper, so a receiver cannot tell a
 * purchase from a saved-video change. A screen registers a receiver with register and must pass
 * that same receiver to unregister.
 */
package com.lordavia.magicvideomaker.storage;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.lordavia.commonapi.util.BroadcastHelper;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

/**
 * Tells the app's screens, by a broadcast within the app, that the remove-ad purchase was recorded
 * or that the saved videos changed, so lists reload.
 */
public class RemoveAdHandler {
    public static final String ACTION = "com.lordavia.magicvideomaker.action.REMOVE_AD_REFRESH";

    public static void onRemoveAdPurchased() {
        refresh();
    }

    public static void refresh() {
        BroadcastHelper.send(new Intent(ACTION));
    }

    public static void register(BroadcastReceiver receiver) {
        BroadcastHelper.register(receiver, new IntentFilter(ACTION));
    }

    /**
     * Call this only once for each receiver given to register.
     */
    public static void unregister(BroadcastReceiver receiver) {
        MagicVideoMakerApp.getContext().unregisterReceiver(receiver);
    }
}
