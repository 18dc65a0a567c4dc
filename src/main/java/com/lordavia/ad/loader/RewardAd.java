/*
 * Reward ad base: it fixes type and placement to reward and declares abstract setActivity, load
 * and show. detach starts a new load with a null config. notifyLoaded and notifyError reach only
 * callbacks that implement RewardAdListener, unlike AdBase's dispatch methods, which reach every
 * callback.
 */
package com.lordavia.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdPlacements;
import com.lordavia.ad.config.AdTypes;

public abstract class RewardAd extends AdBase {
    protected Context context;
    protected final String placementId;

    public RewardAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        setAdType(AdTypes.REWARD);
        setPlacement(AdPlacements.REWARD);
    }

    public abstract void setActivity(Activity activity);

    protected abstract void load(AdRequestConfig config);

    public abstract void show(AdRequestConfig config);

    @Override
    public void detach(ViewGroup viewGroup) {
        // Passes a null config, so load implementations must accept null.
        load(null);
    }

    protected void notifyError(String errorMessage) {
        if (callbacks != null) {
            try {
                for (AdCallback callback : this.callbacks) {
                    // Plain AdCallback entries are skipped; a throw from one listener ends the
                    // loop for the rest.
                    if (callback instanceof RewardAdListener) {
                        ((RewardAdListener) callback).onError(errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyLoaded() {
        if (callbacks != null) {
            try {
                for (AdCallback callback : this.callbacks) {
                    if (callback instanceof RewardAdListener) {
                        ((RewardAdListener) callback).onRewardReady();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extends AdCallback so it can be registered through addCallback and still get the AdBase
     * dispatches.
     */
    public static interface RewardAdListener extends AdCallback {
        void onRewardReady();

        void onError(String errorMessage);
    }
}
