// Stands in for the unserved filter factory that came with the app's GPUImage build (r2.a_2):
// a(Context) initialises it, b(type) creates the served GPUImage 2.1.0 filter for a type.
package jp.co.cyberagent.android.gpuimage.r2;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class a_2 {
    private static Context context;

    public enum b_2 { NORMAL, GRAYSCALE, SEPIA, INVERT, VIGNETTE }

    public static void a(Context c) {
        context = c.getApplicationContext();
    }

    public static GPUImageFilter b(b_2 type) {
        switch (type) {
            case GRAYSCALE: return new GPUImageGrayscaleFilter();
            case SEPIA: return new GPUImageSepiaToneFilter();
            case INVERT: return new GPUImageColorInvertFilter();
            case VIGNETTE: return new GPUImageVignetteFilter();
            default: return new GPUImageFilter();
        }
    }
}
