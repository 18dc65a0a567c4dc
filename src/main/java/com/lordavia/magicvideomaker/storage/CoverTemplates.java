/*
 * A fixed table of filter choices. Each entry pairs a GPUImage filter type for the live preview
 * with an FFmpeg filter string for export, and callers index into the array that getFilterTypes
 * returns.
 */
package com.lordavia.magicvideomaker.storage;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.gpu.GpuFilterFactory;

/**
 * The filters the editor offers: preview image, name, the GPUImage filter of the preview and the
 * FFmpeg video filter that gives the same look on export.
 */
public class CoverTemplates {

    /**
     * Immutable entry; the constructor is package-private, so only this table builds entries.
     */
    public static class FilterType {
        public final int imageRes;
        public final int nameRes;
        public final GpuFilterFactory.GpuFilterType gpuFilterType;
        /**
         * Text for an FFmpeg video filter; null means no filter is applied, as in the normal
         * entry.
         */
        public final String videoFilter;

        FilterType(int imageRes, int nameRes, GpuFilterFactory.GpuFilterType gpuFilterType, String videoFilter) {
            this.imageRes = imageRes;
            this.nameRes = nameRes;
            this.gpuFilterType = gpuFilterType;
            this.videoFilter = videoFilter;
        }
    }

    /**
     * Callers see the entries in this order, because getFilterTypes returns the array itself. The
     * colorchannelmixer values follow FFmpeg's rr:rg:rb:ra:gr:gg:gb:ga:br:bg:bb order, so the two
     * zeros are the red and green alpha terms.
     */
    private static final FilterType[] FILTER_TYPES = {
            new FilterType(R.drawable.filter_normal, R.string.filter_name_normal, GpuFilterFactory.GpuFilterType.NORMAL, null),
            new FilterType(R.drawable.filter_gray, R.string.filter_name_gray, GpuFilterFactory.GpuFilterType.GRAYSCALE, "hue=s=0"),
            new FilterType(R.drawable.filter_sepia, R.string.filter_name_sepia, GpuFilterFactory.GpuFilterType.SEPIA,
                    "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131"),
            new FilterType(R.drawable.filter_invert, R.string.filter_name_invert, GpuFilterFactory.GpuFilterType.INVERT, "negate"),
            new FilterType(R.drawable.filter_vignette, R.string.filter_name_vignette, GpuFilterFactory.GpuFilterType.VIGNETTE, "vignette"),
    };

    public static FilterType[] getFilterTypes() {
        return FILTER_TYPES;
    }
}
