/*
 * Gives each banner roll animation option a fixed integer code returned by value(): Default is 0
 * and NoAnimation is -1.
 */
package com.qq.e.ads.cfg;

public enum BannerRollAnimation {
    Default(0), NoAnimation(-1);

    private final int code;

    private BannerRollAnimation(int code) {
        this.code = code;
    }

    public final int value() {
        return code;
    }
}
