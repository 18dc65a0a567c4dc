/*
 * Extends the platform VideoView only to hold a GPUImageFilter reference. Playback and drawing
 * stay with the platform, and only getFilter reads the filter back.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for the device's GPUImage filter renderer: the platform VideoView that also holds the
 * filter chain picked for the preview, but draws no GL itself; the export applies the same filter
 * to the file.
 */
public class VideoView extends android.widget.VideoView {
    /**
     * Null until setFilter is called.
     */
    private GPUImageFilter filter;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // Requests a redraw; onDraw is not overridden here.
        invalidate();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
