package com.lordavia.magicvideomaker.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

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
        Context context = MagicVideoMakerApp.getContext();
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()));
    }

    public static void register(BroadcastReceiver receiver) {
        Context context = MagicVideoMakerApp.getContext();
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        MagicVideoMakerApp.getContext().unregisterReceiver(receiver);
    }
}
