// Stands in for the unserved filter factory that came with the app's GPUImage build:
// init(Context) initialises it, create(type) creates the served GPUImage 2.1.0 filter for a type.
package com.lordavia.magicvideomaker.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class GpuFilterFactory {
    private static Context context;

    public enum GpuFilterType { NORMAL, GRAYSCALE, SEPIA, INVERT, VIGNETTE }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static GPUImageFilter create(GpuFilterType type) {
        switch (type) {
            case GRAYSCALE: return new GPUImageGrayscaleFilter();
            case SEPIA: return new GPUImageSepiaToneFilter();
            case INVERT: return new GPUImageColorInvertFilter();
            case VIGNETTE: return new GPUImageVignetteFilter();
            default: return new GPUImageFilter();
        }
    }
}
