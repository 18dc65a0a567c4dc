/*
 * Shows a GDT unified banner in the caller's container and reports the outcome to the BannerAd
 * base class. attach empties the container and creates the banner view once through createBanner.
 * It then sizes the view at a 6.4:1 ratio from the screen orientation and the container's measured
 * size, and starts a load. The listener calls showBannerView and dispatchLoaded when an ad
 * arrives, and dispatchError when none comes. attach, destroy and the close callback all share the
 * bannerView field; destroy and the close callback both destroy the view and set the field to
 * null, so the next attach builds a new one.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.util.DisplayUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class GdtBanner extends BannerAd {
	/**
	 * Created lazily in createBanner and reused across attach calls until destroy or a close
	 * clears it.
	 */
	UnifiedBannerView bannerView;
	View.OnClickListener closeClickListener;
	private static final String TAG = "GDTBanner";
	/**
	 * Set when the first ad arrives, so later arrivals skip the close-button step.
	 */
	private boolean shown = false;
	/**
	 * Only read here: showBannerView reveals it and destroy detaches its listener, each after a
	 * null check.
	 */
	private ImageView closeButton;

	public GdtBanner(Context context, String id) {
		super(context, id);
		setNetwork("gdt");
	}

	@Override
	public void destroy() {
		super.destroy();
		if (bannerView != null) {
			bannerView.destroy();
			// After the view is destroyed, its whole parent container is emptied, not just this
			// view removed.
			if (bannerView.getParent() != null) {
				((ViewGroup) bannerView.getParent()).removeAllViews();
			}
			bannerView = null;
		}
		if (closeButton != null) {
			closeButton.setOnClickListener(null);
			closeButton = null;
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	private RelativeLayout.LayoutParams createLandscapeParams(Activity activity, int height) {
		// Width follows the given height at 6.4:1, so a 50 px container height gives a width of
		// 320 px.
		int width = Math.round(height * 6.4f);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			width, height);
		// Centred, so the fixed-ratio banner sits in the middle of a wider landscape container.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		return layoutParams;
	}

	private RelativeLayout.LayoutParams createPortraitParams(Activity activity, int width) {
		// Height follows the width at 6.4:1, so a 1080 px width gives round(168.75) = 169 px.
		int height = Math.round(width / 6.4f);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		return layoutParams;
	}


	@Override
	public void attach(final ViewGroup bannerContainer) {
		super.attach(bannerContainer);
		Activity      activity  = AdBase.getActivity(bannerContainer.getContext());
		getExtra();
		// The container is cleared before the banner is added, so it holds only this banner. A
		// close hid it, so it is shown again.
		bannerContainer.removeAllViews();
		bannerContainer.setVisibility(View.VISIBLE);
		createBanner(activity);
		Point point = new Point();
		// The display size decides the orientation: a width smaller than the height is taken as
		// portrait.
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		RelativeLayout.LayoutParams layoutParams;
		if (point.x < point.y) {
			int width = bannerContainer.getMeasuredWidth();
			// An unmeasured container (width 0) falls back to the full screen width.
			width = width == 0 ? point.x : width;
			layoutParams = createPortraitParams(activity, width);
		} else {
			// 横屏
			int height = bannerContainer.getMeasuredHeight();
			// An unmeasured height falls back to 50 dp, converted to pixels.
			height = height == 0 ? DisplayUtils.dpToPx(activity, 50) : height;
			layoutParams = createLandscapeParams(activity, height);
		}
		bannerContainer.addView(bannerView, layoutParams);
		// Loading starts only after the view is in the container, and the listener reports the
		// result.
		bannerView.loadAD();
	}

	private void createBanner(Activity activity) {
		if (bannerView == null) {
			bannerView = new UnifiedBannerView(activity, placementId, new UnifiedBannerADListener() {
				@Override
				public void onADReceive() {
					// The close button is revealed before the base class hears of the success.
					showBannerView();
					dispatchLoaded();
				}

				@Override
				public void onADExposure() {
					getLogger().onEvent(TAG, "onADExposure");
				}

				@Override
				public void onADClosed() {
					getLogger().onEvent(TAG, "onADClosed");
					// The null check covers a close that arrives after destroy has already cleared
					// the field.
					if (bannerView != null) {
						bannerView.destroy();
						if (bannerView.getParent() instanceof ViewGroup) {
							((ViewGroup) (bannerView.getParent())).setVisibility(View.GONE);
						}
						// Clearing the field makes the next attach create a fresh banner view.
						bannerView = null;
					}
				}

				@Override
				public void onADLeftApplication() {
				}

				@Override
				public void onNoAD(AdError error) {
					getLogger().onMessage(TAG, String.format(Locale.US, "%s code:%d, msg:%s", getNetwork(), error.getErrorCode(), error.getErrorMsg()));

					if (error.getErrorCode() != 3001) {
						error.getErrorCode();
					}
					// Only the message text reaches the base class; the error code is only logged
					// above.
					dispatchError(error.getErrorMsg());
				}

				@Override
				public void onADOpenOverlay() {
				}

				@Override
				public void onADCloseOverlay() {
					getLogger().onEvent(TAG, "onADCloseOverlay");
				}

				@Override
				public void onADClicked() {
				}

			});
		}
	}

	private void showBannerView() {
		if (!shown) {
			shown = true;
			if (closeButton != null) {
				closeButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
