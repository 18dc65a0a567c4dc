/*
 * Plugs the Tuia network into AdManager. Only the float-button default ad and the banner are made;
 * every other type returns null, which AdManager passes on as no ad. Created ads get the config's
 * app id as their unit id, while the slot id comes from the strategy's display.
 */
package com.lordavia.ad.adtuia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lordavia.ad.loader.AdProvider;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.loader.DefaultAd;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.InterstitialAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.loader.VideoAd;

/**
 * Creates "tuia" ads: the float button and the banner. The config's app id is the Tuia app key.
 */
public class TuiaProvider extends AdProvider {

    public TuiaProvider() {
        // The provider's app id is the network name itself; AdManager.setUp copies getAppId() onto
        // every ad created here.
        setAppId("tuia");
    }

    @Override
    public void initialize(Application application, String... params) {
        // Tuia is a plain HTTP ad server: there is no SDK to set up.
    }

    @Override
    public DefaultAd createDefaultAd(String slotId, String adType) {
        TuiaFloatAd ad = new TuiaFloatAd(slotId);
        // The config's app id, the Tuia app key, goes into the unit id, while the slot id goes to
        // the constructor.
        ad.setUnitId(getConfig().getAppId());
        return ad;
    }

    @Override
    public BannerAd createBannerAd(Context context, String slotId, String adType) {
        TuiaBannerAd ad = new TuiaBannerAd(context, slotId);
        ad.setUnitId(getConfig().getAppId());
        return ad;
    }

    @Override
    public SplashAd createSplashAd(Activity activity, String slotId, String adType) {
        return null;
    }

    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String slotId, String adType) {
        return null;
    }

    @Override
    public VideoAd createVideoAd(Context context, String slotId, String adType) {
        return null;
    }

    @Override
    public FeedAd createFeedAd(Context context, String slotId) {
        return null;
    }

    @Override
    public NativeAd createNativeAd(Context context, String slotId, String adType) {
        return null;
    }

    @Override
    public RewardAd createRewardAd(Context context, String slotId, String adType) {
        return null;
    }
}
