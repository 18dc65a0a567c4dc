package com.lordavia.ad.loader;

import android.view.ViewGroup;

public interface FeedViewRenderer {
    /**
     * FeedAd.attach calls render with maxCount 1.
     */
    void render(ViewGroup itemViewGroup, int maxCount);
    void show(ViewGroup hostView, int position);
}
