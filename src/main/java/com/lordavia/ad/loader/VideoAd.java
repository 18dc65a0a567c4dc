/*
 * Video ad base that marks itself cached from the start, sets the type to native_small and keeps a
 * weak reference to the container given to attach. It keeps the slot id in its own field and
 * overrides destroy, pause and resume as no-ops.
 */
package com.lordavia.ad.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdTypes;

import java.lang.ref.WeakReference;

public abstract class VideoAd extends CachedAd {
    protected ConnectivityManager connectivity;
    protected Context context;
    protected String placementId;
    protected VideoAdListener listener;
    /**
     * Backs the overridden slot id getter and setter, so values are stored here and AdBase's own
     * slotId field stays unset.
     */
    private String slotId;
    private WeakReference<ViewGroup> viewRef;

    public VideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        setAdType(AdTypes.NATIVE_SMALL);
        // Starts cached, but needsReload still returns true until markLoadTime has run within the
        // last 30 s.
        setCached(true);

        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.
                    CONNECTIVITY_SERVICE);
        }
    }

    protected ViewGroup getViewGroup() {
        // Returns null before attach or once the container has been collected.
        return viewRef != null && viewRef.get() != null ? viewRef.get() : null;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        // Weak so a held ad does not keep the view alive; the loaded flag is not reset here.
        viewRef = new WeakReference<>(viewGroup);
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public static interface VideoAdListener {
        /**
         * 视频播放完成，广告回调
         */
        void onVideoComplete();

        void onVideoClicked();
    }
}
