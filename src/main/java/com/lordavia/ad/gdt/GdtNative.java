/*
 * Loads one GDT native express ad and shows it in the view group given to attach. attach requests
 * a new ad only when needsReload says so and no load is running, and it sizes the request from
 * sizeType; otherwise it reports the existing ad as loaded. onADLoaded replaces the previous view
 * with the first view of the new batch and renders it, and onNoAD reports the failure. resume
 * calls attach again on the stored view group, so a reload happens when one is needed.
 */
package com.lordavia.ad.gdt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.loader.VideoAd;
import com.lordavia.ad.util.DisplayUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Locale;

public class GdtNative extends VideoAd implements NativeExpressAD.NativeExpressADListener {
	private static final String       TAG              = "GDTNative";
	private              NativeExpressAD nativeExpressAd;
	private              NativeExpressADView adView;

	public GdtNative(Context context, String slotId) {
		super(context, slotId);
		setNetwork("gdt");
	}

	@Override
	public void attach(final ViewGroup viewGroup) {
		super.attach(viewGroup);
		if (needsReload()) {
			// A request already in flight is left alone, so a second request does not start on top
			// of it.
			if (isLoading()) {
				return;
			}
			float density = context.getResources().getDisplayMetrics().density;
			// The default width is the screen width in dp (720 px at density 2.0 gives 360), with
			// a height of 100.
			int width = (int) (DisplayUtils.getScreenWidth(context) / density);
			int height = 100;
			switch (sizeType) {
				case SIZE_MIDDLE:
					width = 300;
					height = 260;
					setAdType("native_middle");
					break;
				case SIZE_BIG:

					width = 300;
					height = 280;
					setAdType("native_big");
					break;
				default:
					break;
			}
			ADSize adSize = new ADSize(width, height);
			nativeExpressAd = new NativeExpressAD(context, adSize, placementId, this);
			// Only one ad is requested, and onADLoaded uses the first view of the list.
			nativeExpressAd.loadAD(1);
			startLoading();

		} else {
			// When no reload is needed, the current ad counts as loaded without a new request.
			dispatchLoaded();
		}
	}


	@Override
	public void destroy() {
		super.destroy();
		// Clears the loading state, so a later attach is not held back by a request that was in
		// flight.
		stopLoading();
		if (adView != null) {
			adView.destroy();
			adView = null;
			nativeExpressAd = null;
		}
	}


	@Override
	public void onADLoaded(List<NativeExpressADView> adList) {
		getLogger().onEvent(TAG, "onADLoaded: " + adList.size());
		stopLoading();

		// Listeners hear of the load even when there is no view group to show it in.
		dispatchLoaded();
		if (adView != null) {
			// The previous view is destroyed before the new batch is placed.
			adView.destroy();
		}

		if (getViewGroup() == null) {
			// Nothing to show them in, so the new views are released at once.
			for (NativeExpressADView view : adList) {
				view.destroy();
			}
			return;
		}

		if (getViewGroup().getVisibility() != View.VISIBLE) {
			getViewGroup().setVisibility(View.VISIBLE);
		}
		if (getViewGroup().getChildCount() > 0) {
			getViewGroup().removeAllViews();
		}
		// Only the first view of the batch is shown and kept in adView.
		adView = adList.get(0);
		getViewGroup().removeAllViews();
		getViewGroup().addView(adView);
		adView.render();
		// The load time is recorded only when a view was placed, not on the early return above.
		markLoadTime();
	}

	@Override
	public void onRenderSuccess(NativeExpressADView adView) {

	}

	@Override
	public void onRenderFail(NativeExpressADView adView) {

	}



	@Override
	public void onADClicked(NativeExpressADView adView) {
	}


	@Override
	public void onADClosed(NativeExpressADView adView) {
		// The container is emptied and hidden only if it still has children.
		if (getViewGroup() != null && getViewGroup().getChildCount() > 0) {
			getViewGroup().removeAllViews();
			getViewGroup().setVisibility(View.GONE);
		}
	}

	@Override
	public void onADExposure(NativeExpressADView adView) {
	}

	@Override
	public void onADLeftApplication(NativeExpressADView adView) {

	}

	@Override
	public void onADOpenOverlay(NativeExpressADView adView) {

	}

	@Override
	public void onADCloseOverlay(NativeExpressADView adView) {

	}

	@Override
	public void onNoAD(AdError error) {
		stopLoading();
		getLogger().onMessage(TAG,
			String.format(Locale.US, "%s code:%d, msg:%s",
				getNetwork(), error.getErrorCode(), error.getErrorMsg()));

		if (error.getErrorCode() != 3001) {
			error.getErrorCode();
		}

		dispatchError(error.getErrorMsg());
	}

	@Override
	public void resume() {
		super.resume();
		if (getViewGroup() != null) {
			getLogger().onEvent(TAG, " resume request again");
			try {
				// attach decides by itself whether to request again. Exceptions from it are caught
				// and printed so that resume still completes.
				attach(getViewGroup());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
