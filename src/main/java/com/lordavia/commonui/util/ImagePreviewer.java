/*
 * Loads an image into a given view with Glide and fades it in over the set duration. A tap on the
 * view hides it. The same view is reused for every show.
 */
package com.lordavia.commonui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows an image (uri or url) large in the given image view, fading in over the given time; a tap
 * on it hides it again.
 */
public class ImagePreviewer {
    private final ImageView imageView;
    private final long duration;

    public ImagePreviewer(ViewGroup container, ImageView imageView, long duration) {
        this.imageView = imageView;
        this.duration = duration;
        // A tap only hides the view; the loaded image and alpha stay until the next show.
        imageView.setOnClickListener(v -> imageView.setVisibility(View.GONE));
    }

    public void show(View from, Object image) {
        Glide.with(imageView).load(image).into(imageView);
        // Alpha is reset to 0 before the view is made visible, so every show fades in from
        // transparent, even when an earlier one left it opaque.
        imageView.setAlpha(0f);
        imageView.setVisibility(View.VISIBLE);
        imageView.animate().alpha(1f).setDuration(duration).start();
    }
}
