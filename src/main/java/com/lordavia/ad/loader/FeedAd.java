/*
 * Feed ad base: it sets the type to native_small, gets a ConnectivityManager when a context is
 * given, and holds a FeedAdListener plus max count, auto-refresh and ready flags for subclasses.
 * attach delegates to render with a count of 1, and pause, resume and destroy are overridden as
 * no-ops.
 */
package com.lordavia.ad.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdTypes;

/**
 * 信息流广告
 */
public abstract class FeedAd extends CachedAd implements FeedViewRenderer {
    protected ConnectivityManager connectivity;
    protected String placementId;
    protected Context context;
    protected FeedAdListener listener;
    /**
     * Defaults to 10; render from attach asks for 1 regardless of this value.
     */
    private int maxCount = 10;
    private boolean autoRefresh = false;
    private boolean ready = false;

    public FeedAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        setAdType(AdTypes.NATIVE_SMALL);

        // A null context is allowed here, and connectivity then stays null.
        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.
                    CONNECTIVITY_SERVICE);
        }
    }

    protected int getMaxCount() {
        return maxCount;
    }

    public FeedAdListener getListener() {
        return listener;
    }

    protected boolean isReady() {
        return ready;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setListener(FeedAdListener listener) {
        this.listener = listener;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        // Does not call AdBase.attach, so the loaded flag is not reset and dispatchLoaded notifies
        // at most once unless a subclass resets it.
        render(viewGroup, 1);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void pause(){

    }

    @Override
    public void resume(){

    }

    /**
     * Separate from AdCallback; the loaded count and numeric error codes come from the network.
     */
    public static interface FeedAdListener {
        /**
         * 广告加载来时，广告回调
         */
        void onAdLoaded(int validCount);

        /**
         * 广告加载失败，广告回调
         *
         * @param errorCode 错误码，具体查看广告商的说明
         */
        void onAdFailed(int errorCode);

        /**
         * 广告加载失败，广告回调
         *
         * @param errorCode 错误码，具体查看广告商的说明
         * @param msg       错误消息
         */
        void onAdFailedWithMessage(int errorCode, String msg);
    }

    /**
     * Overrides AdBase.destroy without calling super, so registered callbacks stay in the list.
     */
    @Override
    public void destroy() {
    }

}
