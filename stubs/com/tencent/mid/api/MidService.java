// Replacement for the Tencent MTA analytics SDK (com.tencent.mid.api): the device id (MID), made
// once for the device and kept in its preferences.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MidService {

    public static void requestMid(Context context, MidCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("mid_service", Context.MODE_PRIVATE);
        String mid = prefs.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("mid", mid).apply();
        }
        // This never calls onFail; MTA's MidService asks its server for the id.
        callback.onSuccess(mid);
    }
}
