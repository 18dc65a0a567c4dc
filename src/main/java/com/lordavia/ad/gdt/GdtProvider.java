/*
 * Connects the GDT SDK to the ad loader by initializing it and building the GDT-backed ad objects.
 * initialize maps the app's channel name to a number, passes it to GlobalSetting only when a
 * mapping exists, and then starts GDTADManager with the first id. Each factory method builds the
 * matching GDT class for a slot. Banner, interstitial, splash, reward and video ads also get the
 * ad type as their extra, while the activity feed variant gets the middle size type instead.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.AdProvider;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.loader.CachedAd;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.InterstitialAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.loader.VideoAd;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;

/**
 * Creates "gdt" ad objects. Most factories keep the ad type as the extra (setExtra).
 */
public class GdtProvider extends AdProvider {

	public GdtProvider() {
		// The provider uses the same "gdt" string that each GDT ad here sets as its network.
		setAppId("gdt");
	}

	@Override
	public void initialize(Application application, String... ids) {
		String channel = AdManager.getInstance().getChannel();
		// For example, "oppo" maps to 6 and is passed on, while an unlisted name maps to -1 and is
		// not.
		int channelId = getChannelId(channel);
		Log.d("GDTAds", "getChannel():" + AdManager.getInstance().getChannel()+",c:"+channelId);
		if (channelId > 0) {
			GlobalSetting.setChannel(channelId);
		}
		// The channel is set before the SDK starts. Only ids[0] is used, and an empty ids array
		// throws ArrayIndexOutOfBoundsException.
		GDTADManager.getInstance().initWith(application, ids[0]);
	}

	/**
	 * The Activity and Context overloads build the same GdtNative with the ad type as its extra.
	 */
	@Override
	public VideoAd createVideoAd(Activity activity, String slotId, String adType) {
		GdtNative videoAd = new GdtNative(activity, slotId);
		videoAd.setExtra(adType);
		return videoAd;
	}

	@Override
	public VideoAd createVideoAd(Context context, String slotId, String adType) {
		GdtNative videoAd = new GdtNative(context, slotId);
		videoAd.setExtra(adType);
		return videoAd;
	}

	@Override
	public RewardAd createRewardAd(Context context, String slotId, String adType) {
		GdtRewardVideoAdapter rewardVideoAd = new GdtRewardVideoAdapter(context, slotId);
		rewardVideoAd.setExtra(adType);
		return rewardVideoAd;
	}

	@Override
	public NativeAd createNativeAd(Context context, String slotId, String adType) {
		// Here the ad type goes to the constructor rather than to setExtra.
		return new GdtNativeListAdapter(context, slotId, adType);
	}

	@Override
	public SplashAd createSplashAd(Activity activity, String slotId, String adType) {
		GdtSplashAdapter splashAd = new GdtSplashAdapter(activity, slotId);
		splashAd.setExtra(adType);
		return splashAd;
	}

	/**
	 * Returns -1 for unmapped channels, and initialize skips those. Baidu builds match by the
	 * "$_baidu" suffix; the others need an exact name. A null channel is unmapped.
	 */
	private int getChannelId(String channel) {
		int channelId = -1;
		if ("sogou".equals(channel)) {
			channelId = 4;
		} else if ("oppo".equals(channel)) {
			channelId = 6;
		} else if ("vivo".equals(channel)) {
			channelId = 7;
		} else if ("huawei".equals(channel)) {
			channelId = 8;
		} else if ("tencent".equals(channel)) {
			channelId = 9;
		} else if ("mi".equals(channel)) {
			channelId = 10;
		} else if (channel != null && channel.endsWith("$_baidu")) {
			channelId = 12;
		} else if ("flyme".equals(channel)) {
			channelId = 13;
		}
		return channelId;
	}

	@Override
	public FeedAd createFeedAd(Context context, String slotId) {
		// The Context variant sets neither a size type nor an extra.
		return new GdtNativeAdListAdapter(context, slotId);
	}

	@Override
	public BannerAd createBannerAd(Context context, String slotId, String adType) {
		GdtBanner bannerAd = new GdtBanner(context, slotId);
		bannerAd.setExtra(adType);
		return bannerAd;
	}

	@Override
	public InterstitialAd createInterstitialAd(Activity activity, String slotId, String adType) {
		GdtInterstitial interstitialAd = new GdtInterstitial(activity, slotId);
		interstitialAd.setExtra(adType);
		return interstitialAd;
	}

	@Override
	public FeedAd createFeedAd(Activity activity, String slotId) {
		GdtNativeSingleAdapter feedAd = new GdtNativeSingleAdapter(activity, slotId);
		// The Activity variant fixes the middle size on the single-ad adapter.
		feedAd.setSizeType(CachedAd.SIZE_MIDDLE);
		return feedAd;
	}
}
