/*
 * Factory base that a network implements to build each ad kind from a slot id and type, alongside
 * an AdUnitGroup config and an app id. initialize is abstract and receives the network's own
 * parameters, while prepare, preload and onSplashShown are optional hooks with empty defaults.
 * createDefaultAd returns null unless overridden, so callers must handle null. The Activity
 * overloads of createVideoAd and createFeedAd cast to Context and delegate to the abstract Context
 * versions.
 */
package com.lordavia.ad.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lordavia.ad.config2.AdUnitGroup;

/**
 * 广告加载器，需要实现创建所有类型的广告
 */
public abstract class AdProvider {
    /**
     * Starts as a new AdUnitGroup rather than null, so getConfig has a value before setConfig is
     * called.
     */
    private AdUnitGroup config = new AdUnitGroup();
    /**
     * Empty until a subclass calls the protected setAppId.
     */
    private String appId = "";

    public void setConfig(AdUnitGroup config) {
        this.config = config;
    }

    public AdUnitGroup getConfig() {
        return config;
    }

    /**
     * 设置应用ID
     */
    protected void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 初始化广告
     */
    public abstract void initialize(Application application, String... params);

    /**
     * 预加载一些数据
     */
    public void prepare(Context context) {

    }

    /**
     * 创建一个默认的广告，不一定被所有的广告商支持
     */
    public DefaultAd createDefaultAd(String slotId, String adType){
        return null;
    }

    /**
     * 创建横幅广告
     */
    public abstract BannerAd createBannerAd(Context context, String slotId, String adType);

    /**
     * 创建开屏广告
     */
    public abstract SplashAd createSplashAd(Activity activity, String slotId, String adType);

    /**
     * 创建插屏广告
     */
    public abstract InterstitialAd createInterstitialAd(Activity activity, String slotId, String adType);

    /**
     * 创建视频广告
     */
    public abstract VideoAd createVideoAd(Context context, String slotId, String adType);
    /**
     * The cast selects the Context overload; without it this call would resolve to this same
     * method and recurse.
     */
    public VideoAd createVideoAd(Activity activity, String slotId, String adType){
        return createVideoAd((Context)activity, slotId, adType);
    }

    /**
     * 创建信息流广告
     */
    public abstract FeedAd createFeedAd(Context context, String slotId);

    public FeedAd createFeedAd(Activity activity, String slotId){
        return createFeedAd((Context)activity, slotId);
    }
    /**
     * 创建原生广告
     */
    public abstract NativeAd createNativeAd(Context context, String slotId, String adType);

    /**
     * 创建激励视频广告位
     */
    public abstract RewardAd createRewardAd(Context context, String slotId, String adType);

    /**
     * 预加载数据
     */
    public void preload(Activity activity, String network){

    }

    /**
     * Told when a splash ad of this network has been shown.
     */
    public void onSplashShown(Activity activity, String tag) {

    }
}
