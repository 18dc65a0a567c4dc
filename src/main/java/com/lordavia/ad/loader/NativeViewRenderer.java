package com.lordavia.ad.loader;

import android.view.ViewGroup;

/**
 * NativeAd生成广告时的渲染器
 */
public interface NativeViewRenderer {
    /**
     * NativeAd.attach calls render with maxCount 1.
     */
    void render(ViewGroup viewGroup, int maxCount);
    void show(ViewGroup viewGroup, int position);
}
