/*
 * Native ad base that accepts only native_small, native_middle or native_big. attach installs a
 * listener that shows the loaded ad at position 0 in the same container, then asks render for one
 * ad; subclasses call the listener when loading ends.
 */
package com.lordavia.ad.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdTypes;

/**
 * 原生广告
 */
public abstract class NativeAd extends CachedAd implements NativeViewRenderer {
    protected ConnectivityManager connectivity;
    protected String placementId;
    protected Context context;
    protected NativeAdListener listener;

    public NativeAd(Context context, String placementId, String adType) {
        // For any other type only an error is logged, and context, placement id, connectivity and
        // ad type all stay null.
        if(AdTypes.NATIVE_SMALL.equals(adType) || AdTypes.NATIVE_BIG.equals(adType) || AdTypes.NATIVE_MIDDLE.equals(adType)) {
            this.context = context;
            this.placementId = placementId;
            setAdType(adType);

            if(context != null) {
                connectivity = (ConnectivityManager) context.getSystemService(Context.
                        CONNECTIVITY_SERVICE);
            }
        }else{
            Log.e("admvtrail", "列表中只支持原生广告");
        }
    }

    public NativeAdListener getListener() {
        return listener;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any listener set before attach, so a caller's own listener no longer hears load or
     * failure events once attach runs; failures are dropped silently.
     */
    @Override
    public void attach(final ViewGroup viewGroup) {
        // The loaded ad is shown in the container it was attached to.
        setListener(new NativeAdListener() {
            @Override
            public void onAdFailed(int errorCode) {
            }

            @Override
            public void onAdFailedWithMessage(int errorCode, String msg) {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd, int loadedCount) {
                // Shows the ad passed to the callback, which need not be this instance.
                nativeAd.show(viewGroup, 0);
            }
        });
        // Called after the listener is set so that a load finishing inside render already finds
        // it.
        render(viewGroup, 1);
    }

    public abstract boolean isReady();

    @Override
    public void pause(){

    }

    @Override
    public void resume(){

    }

    public interface NativeAdListener {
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

        /**
         * 广告加载来时，广告回调
         *
         * @param nativeAd 广告对象
         */
        void onAdLoaded(NativeAd nativeAd, int loadedCount);
    }

    /**
     * Overrides AdBase.destroy without calling super, so callbacks are not cleared.
     */
    @Override
    public void destroy() {

    }

}
