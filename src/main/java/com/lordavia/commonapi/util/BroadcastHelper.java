/*
 * Routes the library's own events through Android broadcasts kept inside the app. register builds
 * one filter for the user, feedback, pay-state and connectivity actions and attaches the receiver
 * to the application context. send stamps the app's package on every intent. Because receivers
 * live on the application context, each one must be passed to unregister when its owner goes away.
 */
package com.lordavia.commonapi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

/**
 * The common library's in-app broadcasts: user changes, feedback updates, pay states and the
 * network state all reach a receiver registered here.
 */
public class BroadcastHelper {
    public static final String ACTION_USER_UPDATE = "com.lordavia.commonapi.ACTION_USER_UPDATE";
    public static final String ACTION_UPDATE = "com.lordavia.commonapi.ACTION_UPDATE";
    public static final String ACTION_PAY_STATE = "com.lordavia.commonapi.ACTION_PAY_STATE";
    public static final String EXTRA_PAY_STATE = "pay_state";

    public static void register(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USER_UPDATE);
        filter.addAction(ACTION_UPDATE);
        filter.addAction(ACTION_PAY_STATE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        register(receiver, filter);
    }

    /** Registers a receiver of broadcasts from within the app. */
    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it; earlier versions have no such flag.
        Context context = FileUtil.appContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // that case is only logged, so a second unregister does nothing more.
        try {
            FileUtil.appContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LogUtil.error("unregister", e);
        }
    }

    public static void send(Intent intent) {
        Context context = FileUtil.appContext();
        // Setting the package limits delivery to this app's receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void reportPayState(int state) {
        send(new Intent(ACTION_PAY_STATE).putExtra(EXTRA_PAY_STATE, state));
    }
}
