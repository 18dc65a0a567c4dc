// Stand-in for the GDT ad SDK (com.qq.e): the splash ad. It shows a placeholder in the container
// for five seconds (ticking each second), reports a tap as a click, then dismisses itself.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.StandIn;

public class SplashAD {
    static final long SHOW_MILLIS = 5000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandIn.request(posId, listener::onNoAD, new Runnable() {
            @Override
            public void run() {
                // The expiry handed to onADLoaded is always thirty minutes from now in this stub,
                // whereas the SDK passes the expiry of the ad it actually loaded.
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                final View view = StandIn.placeholder(activity, "Ad", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
                    final long tick = left;
                    StandIn.MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onADTick(tick);
                        }
                    }, SHOW_MILLIS - left);
                }
                StandIn.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                        listener.onADDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
