/*
 * Loads a GDT unified interstitial on request and shows it as soon as it arrives, acting as its
 * own listener. showAd clears the ready flag, creates the ad once from the held activity reference
 * and starts a load. onADReceive shows the ad if the activity is still alive, then dispatches the
 * load. The ready flag is set back to true by a failure, a click, a close and onAdLoaded.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.util.Log;

import com.lordavia.ad.loader.InterstitialAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class GdtInterstitial extends InterstitialAd implements UnifiedInterstitialADListener {
	private static final String TAG = "GDTInterstitial";
	private UnifiedInterstitialAD interstitialAd;

	public GdtInterstitial(Activity activity, String id) {
		super(activity, id);
		setNetwork("gdt");
	}

	@Override
	public void showAd() {
		// ready is cleared first, so it stays false even when the early return below skips the
		// request.
		ready = false;
		if (interstitialAd == null) {
			WeakReference<Activity> activityRef = getActivityRef();
			// Without a live activity no ad can be created, so the call does nothing more.
			if (activityRef == null|| activityRef.get() == null) {
				return;
			}
			Activity activity = activityRef.get();
			interstitialAd = new UnifiedInterstitialAD(activity, placementId, this);
		}
		interstitialAd.loadAD();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	@Override
	public void onADReceive() {
		Log.i(TAG, "onADReceive");
		// 调用 show 方法展示广告
		if (interstitialAd != null && getActivityRef() != null) {
			// A finishing activity skips the show, but dispatchLoaded below still runs.
			if (getActivityRef().get() != null && !getActivityRef().get().isFinishing()) {
				interstitialAd.show();
			}
		}
		dispatchLoaded();
	}

	@Override
	public void onVideoCached() {
		Log.d(TAG, "onVideoCached");

	}

	@Override
	public void onNoAD(AdError error) {
		getLogger().onMessage(TAG, String.format(Locale.US, "%s code:%d, msg:%s", getNetwork(), error.getErrorCode(), error.getErrorMsg()));

		if (error.getErrorCode() != 3001) {
			error.getErrorCode();
		}
		dispatchError(error.getErrorMsg());
		// ready is restored only after listeners have heard the error.
		ready = true;
	}

	@Override
	public void onADOpened() {
	}

	@Override
	public void onADExposure() {
		// 插屏广告曝光的回调
	}

	@Override
	public void onADClicked() {
		// 广告点击回调
		ready = true;
		// A click closes the ad through the SDK, after the flag is set to ready.
		if (interstitialAd != null) {
			interstitialAd.close();
		}
	}

	@Override
	public void onADLeftApplication() {

	}

	@Override
	public void onADClosed() {
		//UnifiedInterstitialAD 插屏广告关闭时的回调
		ready = true;
	}

	@Override
	public void onAdLoaded() {
		ready = true;
		// Once the load is reported, any open ad is closed and the flag is ready.
		if (interstitialAd != null) {
			interstitialAd.close();
		}
	}
}
