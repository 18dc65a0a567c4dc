package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The platform VideoView that also holds the GPUImage filter chain picked for the preview. It
 * draws no GL itself (a stand-in for the device's filter renderer); the export applies the same
 * filter to the file.
 */
public class VideoView extends android.widget.VideoView {
    private GPUImageFilter filter;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        invalidate();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
