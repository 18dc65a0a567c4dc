// Stand-in for the GDT ad SDK (com.qq.e): what the stand-in's ads share - the request check a
// network makes (SDK set up, numeric placement id), the main thread and the placeholder view.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;

public class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The error the network answers a request with, or null when it serves an ad. */
    public static AdError check(String posId) {
        if (!GDTADManager.getInstance().isInitialized()) return new AdError(2001, "SDK not initialized");
        if (posId == null || !posId.matches("\\d+")) return new AdError(4001, "invalid placement id: " + posId);
        return null;
    }

    /**
     * A request as the network answers it, on the main thread: the error when check finds one,
     * else the served ad.
     */
    public static void request(String posId, final java.util.function.Consumer<AdError> noAd, final Runnable serve) {
        final AdError error = check(posId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    noAd.accept(error);
                } else {
                    serve.run();
                }
            }
        });
    }

    public static TextView placeholder(Context context, String text, View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3949AB);
        view.setMinHeight(100);
        view.setOnClickListener(click);
        return view;
    }
}
