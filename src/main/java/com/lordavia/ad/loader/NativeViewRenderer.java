package com.lordavia.ad.loader;

import android.view.ViewGroup;

/**
 * NativeAd生成广告时的渲染器
 */
public interface NativeViewRenderer {
    /**
     * NativeAd.attach calls render with mode 1.
     */
    void render(ViewGroup viewGroup, int mode);
    void show(ViewGroup viewGroup, int type);
}
