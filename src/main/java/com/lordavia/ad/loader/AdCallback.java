/*
 * Listener that AdBase's dispatch methods notify of load, error and click events.
 */
package com.lordavia.ad.loader;

public interface AdCallback {

    /**
     * 广告加载成功
     */
    void onAdLoaded();


    /**
     * 广告错误
     */
    void onAdError(String errorMsg);

    /**
     * 广告点击
     */
    void onAdClicked();
}
