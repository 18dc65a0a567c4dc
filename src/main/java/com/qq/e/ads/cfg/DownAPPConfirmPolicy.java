/*
 * Gives each DownAPPConfirmPolicy constant a fixed integer code returned by value(); the codes
 * skip 1, so Default is 0 and NOConfirm is 2.
 */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default(0), NOConfirm(2);
    private final int code;

    private DownAPPConfirmPolicy(int code) {
        this.code = code;
    }

    public final int value() {
        return code;
    }
}
