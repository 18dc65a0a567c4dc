/*
 * Shows a GDT splash ad. attach creates the SDK ad with this adapter as its listener and fetches
 * it straight into the container, which makes attach the only entry point. The SDK callbacks then
 * forward presentation, click, dismissal and failure to the registered listener and to the
 * dispatch methods. Failures are posted to the main thread before being reported.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lordavia.ad.loader.SplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

/**
 * 腾讯广点通开屏广告
 */
public class GdtSplashAdapter extends SplashAd implements SplashADListener {
    private final static String TAG = "GDTSplash";
    /**
     * Bound to the main looper so error reporting in onNoAD runs on the UI thread.
     */
    private final Handler mainHandler;
    private SplashAD splashAd;

    public GdtSplashAdapter(Activity activity, String unitId) {
        super(activity, unitId);
        setNetwork("gdt");
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onADDismissed() {
        if(getListener() != null){
            getListener().onAdClosed();
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        getLogger().onEvent(TAG, "onADLoaded l:"+expireTimestamp);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADPresent() {
        // Presentation is treated as the loaded event: the listener is told first, then
        // dispatchLoaded runs.
        getLogger().onEvent(TAG, "SplashADPresent");
        if(getListener() != null){
            getListener().onAdLoaded();
        }
        dispatchLoaded();
    }

    @Override
    public void onADClicked() {
        if(getListener() != null){
            getListener().onVideoClicked();
        }
    }

    @Override
    public void onNoAD(final AdError error) {
        getLogger().onMessage(TAG, String.format(Locale.US, "%s code:%d, msg:%s", getNetwork(), error.getErrorCode(), error.getErrorMsg()));
        // Posting makes the listener callback and dispatchError run on the main thread, whatever
        // thread the SDK called from.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(getListener() != null){
                    getListener().onAdError(error.getErrorMsg());
                }
                if (error.getErrorCode() != 3001) {
                    error.getErrorCode();
                }
                dispatchError(error.getErrorMsg());
            }
        });

    }

    @Override
    public void attach(ViewGroup adContainer) {
        // A new SDK ad is created on each attach, replacing the previous reference.
        splashAd = new SplashAD(activity, placementId, this);
        splashAd.fetchAndShowIn(adContainer);
    }
}
