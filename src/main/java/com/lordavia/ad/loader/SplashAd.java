/*
 * Splash ad base: it fixes type and placement to splash and keeps the Activity, the placement id,
 * a timeout and a SplashAdListener that is separate from the AdBase callbacks.
 */
package com.lordavia.ad.loader;

import android.app.Activity;

import com.lordavia.ad.config.AdPlacements;
import com.lordavia.ad.config.AdTypes;

public abstract class SplashAd extends ConfigurableAd {
    protected SplashAdListener listener;
    protected Activity activity;
    /**
     * 15000 ms by default; the protected setter accepts any value, without the 1000 ms floor of
     * AdRequestConfig.
     */
    protected long timeoutMillis = 15000;
    protected String placementId;//开屏广告位

    public SplashAd(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
        setAdType(AdTypes.SPLASH);
        setPlacement(AdPlacements.SPLASH);
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Clears the AdBase callbacks first, then drops the splash listener, so neither is
        // notified afterwards.
        super.destroy();

        setListener(null);
    }

    public SplashAdListener getListener() {
        return listener;
    }

    protected void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static interface SplashAdListener {
        /**
         * 广告关闭，广告回调
         */
        void onAdClosed();

        /**
         * 广告展示时，广告回调
         */
        void onAdShown();

        void onVideoClicked();

        /**
         * 广告加载来时，广告回调
         */
        void onAdLoaded();

        void onAdError(String msg);
    }

    public void setTargetClass(Class mainClass){

    }
}
