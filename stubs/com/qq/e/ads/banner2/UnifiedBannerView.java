// Stand-in for the GDT ad SDK (com.qq.e): the banner view. loadAD shows a placeholder and
// reports receive and exposure; a tap is a click.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.request(posId, error -> {
            if (listener != null) listener.onNoAD(error);
        }, new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                removeAllViews();
                addView(StandIn.placeholder(getContext(), "Ad banner", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onADClicked();
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
