/*
 * Pairs GPUImage's pass-through vertex shader with a fragment shader that copies each texel
 * unchanged.
 */
package com.lordavia.magicvideomaker.gpu;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * First filter of the preview chain: samples the player's external (OES) video texture and hands
 * it on as a plain texture to the filters after it.
 */
public class BaseGpuFilter extends GPUImageFilter {
    /**
     * The extension line must come first in the shader, or samplerExternalOES does not compile.
     * The colour is copied exactly as sampled, so this filter adds no look of its own.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public BaseGpuFilter() {
        super(NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }
}
