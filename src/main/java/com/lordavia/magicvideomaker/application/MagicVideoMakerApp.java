/*
 * Sets up process-wide state when the app starts: a main-thread Handler, the application context,
 * ad configuration, analytics and GPU filters, all in onCreate. Static accessors give other code
 * that context, a shared four-thread pool and a way to post work to the main thread, so they work
 * only after onCreate has run. The remaining static methods are feature flags: most return a fixed
 * constant, while shouldShowAd and isCommentFree read a boolean from the default SharedPreferences
 * file.
 */
package com.lordavia.magicvideomaker.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import analytics.report.core.Analyzers;
import com.lordavia.ad.AdManager;
import com.lordavia.analyze.ChannelConfig;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.config.AppHolder;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.gpu.GpuFilterFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagicVideoMakerApp extends AdBaseApplication {
    /**
     * Created once when the class loads and shared by every caller of getThreadPool; at most four
     * tasks run at the same time.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(4);// 创建一个线程池
    private static Handler mainHandler;
    private static Context appContext;
    public static int retryCount = 0;
    public static int maxRetries = 10;


    /**
     * Returns true unless the remove-ads purchase flag is stored as true, so a fresh install with
     * no stored value shows ads; needs getContext to be set by onCreate.
     */
    public static boolean shouldShowAd() {
        // App初始化时假设未购物
        SharedPreferences prefs = getContext().getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE);
        return !prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the calling thread's Looper, and onCreate runs on the
        // main thread, so everything posted through runOnMainThread runs there.
        mainHandler = new Handler();
        // Until this runs, getContext returns null and the prefs-reading methods cannot be used.
        appContext = this;

        initAdConfig();
        Analyzers.init(this, new ChannelConfig(this, "vivo", 38));
        GpuFilterFactory.init(this);
    }
    private void initAdConfig() {
        // The channel is set before any AppHolder query below runs.
        AppHolder.setChannel("vivo");
        // 未开启任何广告时关闭广告
        if (!AppHolder.getInstance().isAdEnabled() && !AppHolder.getInstance().isOwnAdEnabled()) {
            setAdEnabled(false);
        }
        String configJson = AppHolder.getInstance().getAdConfig();
        AppHolder.getInstance().initialize();
        AdManager.init(this,"config.json",configJson,new com.lordavia.ad.AdInitCallback());
    }

    public static void runOnMainThread(Runnable runnable) {
        // mainHandler is assigned in onCreate, so calling this earlier throws a
        // NullPointerException.
        mainHandler.post(runnable);
    }

    public static Context getContext() {
        return appContext;
    }

    public static ExecutorService getThreadPool() { // 获取线程池
        return threadPool;
    }

    /**
     * Each of the four checks returns a constant false in this class, so the result is currently
     * false.
     */
    public static boolean isFeatureLocked() {
        return isSubscribed() || isPremiumUser() || isExportLocked()
                || isBannerAdShown();

    }
    /** Whether the app's prefs say the user need not be asked to rate. */
    public static boolean isCommentFree() {
        return getContext().getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE)
                .getBoolean(PrefKeys.commentFreeKey, false);
    }

    public static boolean isSplashAdEnabled() {
        return false;
    }

    public static boolean isInterstitialEnabled() {
        return false;
    }

    public static boolean isNativeAdEnabled() {
        return false;
    }

    public static boolean isBannerAdShown() {
        return false;
    }
    public static boolean isRatingPromptEnabled() {
        return false;
    }

    public static boolean isOfflineModeAllowed() {
        return true;
    }
    public static boolean isFreeTrial() {
        return false;
    }

    public static boolean isSubscribed() {
        return false;
    }

    public static boolean isPremiumUser() {
        return false;
    }

    public static boolean isWatermarkDisabled() {
        return false;
    }

    public static boolean isExportLocked() {
        return false;
    }

    public static boolean isLoginRequired() {
        return false;
    }

    public static boolean isCloudSyncEnabled() {
        return false;
    }

    public static boolean isRewardedAdEnabled() {
        return false;
    }

    /**
     * Both checks return false here, so this currently returns true.
     */
    public static boolean canShowAds() {
        return !isSubscribed() && !isPremiumUser();
    }
}
