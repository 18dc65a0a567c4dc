/*
 * Loads a batch of GDT native express ads and places them one at a time into list item containers.
 * render requests up to ten views when needsReload allows it and no load is running. onADLoaded
 * destroys any earlier batch, stores the new list and reports its size to the listener. show then
 * adds the view at a given position to a container, but only if that view is not attached
 * elsewhere. The click and impression counters rise until they reach the batch size.
 */
package com.lordavia.ad.gdt;

import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.util.DisplayUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Locale;

public class GdtNativeListAdapter extends NativeAd implements NativeExpressAD
	.NativeExpressADListener {
	private static final    String TAG         = "GDTNativeAdListAdapter";
	private NativeExpressAD nativeExpressAd;
	/**
	 * The current batch: onADLoaded replaces it as a whole and destroy empties it.
	 */
	private List<NativeExpressADView> adViews;
	/**
	 * The number of ads requested, capped at 10; onNoAD loops over it.
	 */
	private int loadCount = 0;
	private int requestCount = 0;
	private int impressionIndex = 0;
	private int clickIndex = 0;
	private ADSize adSize;

	public GdtNativeListAdapter(Context context, String slotId, String adType) {
		super(context, slotId, adType);
		setNetwork("gdt");
	}

	@Override
	public void show(ViewGroup viewGroup, int position) {
		// Nothing happens before a batch arrives or when the position is past its end.
		if (adViews != null && adViews.size() != 0) {
			if (position < adViews.size()) {
				NativeExpressADView view = adViews.get(position);
				// A view that already has a parent is left where it is, so an ad is never moved
				// between containers.
				if (view.getParent() == null) {
					if (viewGroup.getChildCount() > 0) {
						// The container is emptied first so that it holds only this ad.
						viewGroup.removeAllViews();
					}
					viewGroup.addView(view);
					view.render();
				}
			}

		}

	}

	@Override
	public boolean isReady() {
		// Always true, whether or not a batch is loaded; show handles an empty or missing batch.
		return true;
	}

	@Override
	public void render(final ViewGroup viewGroup, final int maxCount) {
		// maxCount is the number of ads requested, not an index.
		if (maxCount <= 0) {
			// 比如加载1个，如果 0 则不请求
			return;
		}
		if (needsReload()) {
			if (isLoading()) {
				return;
			}
			// Capped at 10: a request for 25 asks for 10, and a request for 3 asks for 3.
			loadCount = maxCount <= 10 ? maxCount : 10;
			// createAdSize also updates the ad type from sizeType as a side effect.
			ADSize adSize = createAdSize(context);
			nativeExpressAd = new NativeExpressAD(context, adSize, placementId, this);
			nativeExpressAd.loadAD(loadCount);
			startLoading();
			for (int i = 0; i < loadCount; ++i) {
			}

		} else {
			// The existing batch is reported as loaded again instead of being requested.
			dispatchLoaded();
		}
	}

	protected void setAdHeight(ViewGroup view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The same dp height used for requests, converted to pixels for the container; this call
		// also updates the ad type.
		int height = createAdSize(context).getHeight();
		height = DisplayUtils.dpToPx(view.getContext(), height);
		params.height = height;
		view.setLayoutParams(params);

	}

	@Override
	public void destroy() {
		super.destroy();
		if (adViews != null) {
			for (NativeExpressADView adView : adViews) {
				adView.destroy();
			}
			// The list is emptied but kept, so show then sees size 0 and does nothing.
			adViews.clear();
		}
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
		stopLoading();
		// The previous batch is released before the new one replaces it.
		if (adViews != null) {
			for (NativeExpressADView adView : adViews) {
				adView.destroy();
			}
		}
		this.adViews = nativeExpressADViews;
		// The listener gets the batch size before the general load dispatch.
		getListener().onAdLoaded(this, adViews.size());
		dispatchLoaded();
	}

	@Override
	public void onADClosed(NativeExpressADView adView) {
		// Closing one ad empties the whole item container that held it.
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeAllViews();
		}
	}

	@Override
	public void onNoAD(AdError error) {
		stopLoading();

		getLogger().
			onMessage(TAG,
			String.format(
			Locale.US,
			"%s code:%d, msg:%s", getNetwork(),
			error.getErrorCode(), error.getErrorMsg())
		);

		for (int i = 0; i < loadCount; ++i) {
			if (error.getErrorCode() != 3001) {
				error.getErrorCode();
			}
		}
		dispatchError(error.getErrorMsg());
	}

	@Override
	protected void reportClick() {
		// While no batch is loaded (adViews null) the check is skipped and the count still rises.
		if (adViews != null && clickIndex >= adViews.size()) {
			// 超过了数量
			return;
		}
		clickIndex++;
	}

	@Override
	protected void reportImpression() {
		// Same limit as clicks: the counter stops once it equals the batch size.
		if (adViews != null && impressionIndex >= adViews.size()) {
			// 超过了数量
			return;
		}
		impressionIndex++;
	}

	/**
	 * The width is the screen width in dp: 1080 px at density 3 gives 360. Size 3 gives 300×260
	 * native_middle, size 1 gives 300×340 native_big, and anything else keeps height 100.
	 */
	protected ADSize createAdSize(Context context) {
		float density  = this.context.getResources().getDisplayMetrics().density;
		int width = (int) (DisplayUtils.getScreenWidth(this.context) / density);
		int height = 100;
		switch (sizeType) {
			case SIZE_MIDDLE:
				width = 300;
				height = 260;
				setAdType("native_middle");
				break;
			case SIZE_BIG:

				width = 300;
				height = 340;
				setAdType("native_big");
				break;
			default:
				break;
		}

		return new ADSize(width, height);
	}

	@Override
	public void onADClicked(NativeExpressADView adView) {
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView adView) {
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
	public void onRenderFail(NativeExpressADView adView) {
	}

	@Override
	public void onRenderSuccess(NativeExpressADView adView) {
	}
}
