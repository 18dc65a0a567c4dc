/*
 * Floating-button ad that acts as its own TuiaAdLoader listener. attach requests an ad for the
 * container's Activity, onAdReady inflates the float layout into the container and shows the ad in
 * its GIF view, and resume shows it again in that same view. Exposure reports loaded; errors and
 * clicks are passed on.
 */
package com.lordavia.ad.adtuia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.DefaultAd;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

public class TuiaFloatAd extends DefaultAd implements TuiaAdLoader.LoaderListener {
    static final String LOG_TAG = "FloatAd";
    /**
     * Set by onAdReady and reused by resume to show the ad again.
     */
    private GifImageView gifImage;
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private TuiaAdLoader loader;

    public TuiaFloatAd(String unitId) {
        super(unitId);
        setNetwork("tuia");
    }

    @Override
    public void attach(ViewGroup container) {
        final Activity activity = AdBase.getActivity(container.getContext());
        if (activity == null) return;
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        // A new loader replaces any earlier one on each attach.
        loader = new TuiaAdLoader(placementId, getUnitId(), this, TuiaAdLoader.AdFormat.FLOAT);
        loader.requestAd(activity);
    }

    @Override
    public void onAdExposed() {
        if (containerRef != null && containerRef.get() != null) {
            containerRef.get().findViewById(R.id.ad_tips).setVisibility(View.VISIBLE);
        }
        dispatchLoaded();
    }

    @Override
    public void resume() {
        super.resume();
        // activityRef stays null until attach finds an Activity, so a resume before that does
        // nothing.
        if (activityRef != null && activityRef.get() != null) {
            loader.showAd(gifImage);
        }
    }

    @Override
    public void onAdError(String msg) {
        dispatchError(msg);
    }

    @Override
    public void onAdReady() {
        Activity activity = activityRef.get();
        // Callbacks that arrive after the Activity is destroyed or the container is collected are
        // ignored.
        if (activity == null || activity.isDestroyed()) return;
        final ViewGroup group = containerRef.get();
        if (group == null) {
            return;
        }
        group.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_tuia_float, null);
        gifImage = view.findViewById(R.id.ad_image);
        group.addView(view);
        loader.showAd(gifImage);
    }

    @Override
    public void onAdClick(String url) {
        dispatchClicked();
    }
}
