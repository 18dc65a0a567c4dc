package com.lordavia.ad.loader;

import android.view.ViewGroup;

public interface FeedViewRenderer {
    /**
     * FeedAd.attach calls render with type 1.
     */
    void render(ViewGroup itemViewGroup, int type);
    void show(ViewGroup hostView, int position);
}
