/*
 * One shared instance wraps Glide. displayImage ties each load to the view's lifecycle through
 * Glide.with(view), and release drops only Glide's in-memory cache.
 */
package com.lordavia.magicvideomaker.loader;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads thumbnails (images and video frames) into views through Glide.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same instance, so getInstance().getLoader() and getInstance() are
     * interchangeable.
     */
    public ImageLoader getLoader() {
        return this;
    }

    public void displayImage(Uri uri, ImageView view) {
        Glide.with(view).load(uri).into(view);
    }

    /** Frees the memory cache. */
    public void release() {
        Glide.get(com.lordavia.magicvideomaker.application.MagicVideoMakerApp.getContext()).clearMemory();
    }
}
