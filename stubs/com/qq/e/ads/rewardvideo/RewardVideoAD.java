// Stand-in for the GDT ad SDK (com.qq.e): the reward video. loadAD loads it; showAD "plays" it for
// 15 seconds (a placeholder dialog when shown from an Activity, a tap is a click), then reports
// the video complete, the reward, and closes.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    static final long VIDEO_MILLIS = 15000;
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    /**
     * The volumeOn argument is ignored here, so nothing plays either way; in the GDT SDK it
     * decides whether the video plays with sound.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.request(posId, listener::onError, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(4014, "ad not loaded"));
            return;
        }
        loaded = false;
        final Dialog dialog = context instanceof Activity ? new Dialog(context) : null;
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setContentView(StandIn.placeholder(context, "Reward video", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClick();
                }
            }));
            dialog.show();
        }
        listener.onADShow();
        listener.onADExpose();
        StandIn.MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", posId + "-" + System.currentTimeMillis());
                listener.onReward(reward);
                if (dialog != null) dialog.dismiss();
                listener.onADClose();
            }
        }, VIDEO_MILLIS);
    }
}
