/*
 * Loads and shows GDT reward videos. show starts a load unless a ready ad is under an hour old,
 * and load and attach both go through show. setActivity plays a ready ad once, then clears it so
 * the next request loads again. The loading, adReady and loadTimeMillis flags are shared between
 * show and the SDK callbacks, so a load has to finish before setActivity can play anything.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.loader.AdRequestConfig;
import com.lordavia.ad.loader.RewardAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 腾讯广点通视频广告应用
 */
public class GdtRewardVideoAdapter extends RewardAd {
    private final static String TAG = "GDT VideoRewardAd";

    private RewardVideoAD rewardVideoAd;

    private boolean adReady = false;
    private boolean loading = false;
    /**
     * -1 means no ad has loaded yet; onADLoad sets it to the load time.
     */
    private long loadTimeMillis = -1;

    public GdtRewardVideoAdapter(Context context, String unitId) {
        super(context, unitId);
        setNetwork("gdt");
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardVideoAd = null;
    }

    @Override
    public void show(AdRequestConfig config) {
        // Overlapping requests are dropped until onADLoad or onError resets loading.
        if (loading) {
            return;
        }
        loading = true;

        // 已加载的广告一小时内有效，直接复用
        if (adReady && loadTimeMillis > 0 && (System.currentTimeMillis() - loadTimeMillis) < 1 * 60 * 60 * 1000) {
            // An ad loaded at time T is reused by a request at T+30 minutes, but a request at T+61
            // minutes starts a new load.
            dispatchLoaded();
            loading = false;
            return;
        }
        rewardVideoAd = new RewardVideoAD(context, placementId, new RewardVideoADListener() {
            @Override
            public void onADClick() {
                Log.d(TAG, "gdt onADClick ");
                dispatchClicked();
            }

            @Override
            public void onADExpose() {
                Log.d(TAG, "gdt onADExpose ");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.d(TAG, "gdt onReward ");
                // The reward is passed on through notifyLoaded.
                notifyLoaded();
            }

            @Override
            public void onADClose() {
                Log.d(TAG, "onADClose");
            }

            @Override
            public void onADLoad() {
                Log.d(TAG, "gdt onAdLoaded ");
                loading = false;
                adReady = true;
                loadTimeMillis = System.currentTimeMillis();
                dispatchLoaded();
            }

            @Override
            public void onVideoCached() {
                Log.d(TAG, "gdt onVideoCached ");
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "gdt onVideoComplete ");
            }

            @Override
            public void onError(AdError adError) {
                Log.e(TAG, "gdt onAdFailed msg: " + adError.getErrorMsg() + ",code:" + adError.getErrorCode());
                loading = false;
                // With the ad cleared, setActivity does nothing until another load succeeds.
                rewardVideoAd = null;
                dispatchError(adError.getErrorMsg());
            }

            @Override
            public void onADShow() {
                Log.d(TAG, "onADShow");
            }
        }, false);
        rewardVideoAd.loadAD();

    }

    @Override
    public void attach(ViewGroup adContainer) {
        // attach and load both reach the same request path through show.
        show(new AdRequestConfig.AdConfigBuilder().setTimeoutMillis(3000L).build());
    }

    @Override
    public void load(AdRequestConfig config) {
        show(null);
    }

    @Override
    public void setActivity(Activity activity) {
        // Plays only after onADLoad; clearing adReady and the ad forces the next show to load
        // again instead of reusing the played one.
        if (rewardVideoAd == null) {
            return;
        }
        if (adReady) {
            rewardVideoAd.showAD();
            rewardVideoAd = null;
            adReady = false;
        }
    }
}
