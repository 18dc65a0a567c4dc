/*
 * Adds nothing to ImagePreviewer; it passes the container, target view and fade time straight
 * through.
 */
package com.lordavia.commonui.util;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The conversation screen's name for the image previewer.
 */
public class BigImageViewer extends ImagePreviewer {
    public BigImageViewer(ViewGroup container, ImageView imageView, long duration) {
        super(container, imageView, duration);
    }
}
