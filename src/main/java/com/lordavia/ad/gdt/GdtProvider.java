package com.lordavia.ad.gdt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.AdProvider;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.InterstitialAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.loader.VideoAd;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;

/**
 * Creates "gdt" ad objects. Most factories pass adId through setExtra.
 */
public class GdtProvider extends AdProvider {

	public GdtProvider() {
		setAppId("gdt");
	}

	@Override
	public void initialize(Application application, String... ids) {
		// The channel must be applied before initWith. Only ids[0] is used, and at least one id is
		// required.
		String channel = AdManager.getInstance().getChannel();
		int channel_id = getChannelId(channel);
		Log.d("GDTAds", "getChannel():" + AdManager.getInstance().getChannel()+",c:"+channel_id);
		if (channel_id > 0) {
			GlobalSetting.setChannel(channel_id);
		}
		GDTADManager.getInstance().initWith(application, ids[0]);
	}

	@Override
	public VideoAd createVideoAd(Activity activity, String id, String adId) {
		GdtNative videoAd = new GdtNative(activity, id);
		videoAd.setExtra(adId);
		return videoAd;
	}

	@Override
	public VideoAd createVideoAd(Context context, String id, String adId) {
		GdtNative videoAd = new GdtNative(context, id);
		videoAd.setExtra(adId);
		return videoAd;
	}

	@Override
	public RewardAd createRewardAd(Context activity, String id, String adId) {
		GdtRewardVideoAdapter rewardVideoAd = new GdtRewardVideoAdapter(activity, id);
		rewardVideoAd.setExtra(adId);
		return rewardVideoAd;
	}

	@Override
	public NativeAd createNativeAd(Context activity, String id, String adId) {
		return new GdtNativeListAdapter(activity, id,adId);
	}

	@Override
	public SplashAd createSplashAd(Activity activity, String id, String adId) {
		GdtSplashAdapter splashAd = new GdtSplashAdapter(activity, id);
		splashAd.setExtra(adId);
		return splashAd;
	}

	/**
	 * Returns -1 for unmapped channels, and initialize skips those. Baidu builds match by the
	 * "$_baidu" suffix; the others need an exact name. A null channel is unmapped.
	 */
	private int getChannelId(String channel) {
		int   c               = -1;
		if ("sogou".equals(channel)) {
			c = 4;
		} else if ("oppo".equals(channel)) {
			c = 6;
		} else if ("vivo".equals(channel)) {
			c = 7;
		} else if ("huawei".equals(channel)) {
			c = 8;
		} else if ("tencent".equals(channel)) {
			c = 9;
		} else if ("mi".equals(channel)) {
			c = 10;
		} else if (channel != null && channel.endsWith("$_baidu")) {
			c = 12;
		} else if ("flyme".equals(channel)) {
			c = 13;
		}
		return c;
	}

	@Override
	public FeedAd createFeedAd(Context context, String tId) {
		return new GdtNativeAdListAdapter(context, tId);
	}

	@Override
	public BannerAd createBannerAd(Context activity, String id, String adId) {
		GdtBanner bannerAd = new GdtBanner(activity, id);
		bannerAd.setExtra(adId);
		return bannerAd;
	}

	@Override
	public InterstitialAd createInterstitialAd(Activity activity, String id, String adId) {
		GdtInterstitial interstitialAd = new GdtInterstitial(activity, id);
		interstitialAd.setExtra(adId);
		return interstitialAd;
	}

	@Override
	public FeedAd createFeedAd(Activity context, String tId) {
		GdtNativeSingleAdapter feedAd = new GdtNativeSingleAdapter(context, tId);
		feedAd.setSizeType(3);
		return feedAd;
	}
}
