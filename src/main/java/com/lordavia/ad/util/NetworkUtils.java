/*
 * Reports whether an active network is connected or still connecting; the Context overload fetches
 * the ConnectivityManager and defers to the other overload.
 */
package com.lordavia.ad.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isNetworkAvailable(cm);
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(ConnectivityManager cm) {
        // A missing service counts as offline rather than throwing.
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
