/*
 * Banner ad that creates a TuiaAdLoader on each attach and requests an ad for the container's
 * Activity. When the loader reports ready, it fills the container with the banner layout and lets
 * the loader draw into the layout's GIF view. Activity and container are held weakly, and the
 * loader's callbacks map to dispatchLoaded on exposure, dispatchError and dispatchClicked. When
 * the hidden flag is set, the layout's close button empties the container, and the first exposure
 * makes that button visible.
 */
package com.lordavia.ad.adtuia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.BannerAd;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

public class TuiaBannerAd extends BannerAd {
    private static final String LOG_TAG = "GDTBanner";
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private TuiaAdLoader loader;
    private ImageView closeButton;

    /**
     * Makes the close button appear only on the first exposure, across all attaches of this ad.
     */
    private boolean closeShown = false;

    public TuiaBannerAd(Context context, String unitId) {
        super(context, unitId);
        setNetwork("tuia");
    }

    @Override
    public void destroy() {
        super.destroy();
        // A request still in flight finds no container when it is ready, so it shows nothing.
        if (containerRef != null) containerRef.clear();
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

    @Override
    public void attach(final ViewGroup container) {
        final Activity activity = AdBase.getActivity(container.getContext());
        // Without an Activity behind the container nothing is requested and no callback will fire.
        if (activity == null) return;
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        // Each attach replaces the loader, and the listener below reads the container and Activity
        // from the latest attach.
        loader = new TuiaAdLoader(placementId, getUnitId(), new TuiaAdLoader.LoaderListener() {
            @Override
            public void onAdReady() {
                // References are weak, so a ready callback that arrives after the Activity is
                // destroyed, the container is collected or this ad is destroyed does nothing.
                Activity current = activityRef.get();
                if (current == null || current.isDestroyed()) return;

                final ViewGroup group = containerRef.get();
                if (group == null) {
                    return;
                }
                // Replaces whatever the container held before.
                group.removeAllViews();
                View view = LayoutInflater.from(current).inflate(R.layout.layout_tuia_banner, null);
                GifImageView gifImage = view.findViewById(R.id.ad_image);

                // The close button is only wired when the hidden flag is set; clicking it removes
                // the ad's views from the container.
                if (isHidden()) {
                    // show close button
                    closeButton = view.findViewById(R.id.ad_close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            group.removeAllViews();
                        }
                    });
                }
                group.addView(view);
                loader.showAd(gifImage);
            }

            @Override
            public void onAdExposed() {
                // The tips view is looked up in the container, which holds the inflated banner
                // layout by then.
                if (containerRef != null && containerRef.get() != null) {
                    containerRef.get().findViewById(R.id.ad_tips).setVisibility(View.VISIBLE);
                }
                if (!closeShown) {
                    closeShown = true;
                    if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
                }
                // Loaded is reported on exposure, not when the ad is ready.
                dispatchLoaded();
            }

            @Override
            public void onAdError(String msg) {
                dispatchError(msg);
            }

            @Override
            public void onAdClick(String url) {
                dispatchClicked();
            }
        }, TuiaAdLoader.AdFormat.BANNER);
        loader.requestAd(activity);

    }

}
