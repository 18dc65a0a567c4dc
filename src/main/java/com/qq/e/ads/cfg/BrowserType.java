/*
 * Gives each landing-page browser option a fixed integer code from 0 to 2, returned by value() and
 * never changed after construction.
 */
package com.qq.e.ads.cfg;

public enum BrowserType {

    /**
     * Default 未设定浏览器类型<br/>
     * Inner 应用内打开落地页<br/>
     * Sys 系统浏览器打开落地页
     */
    Default(0), Inner(1), Sys(2);

    private final int code;

    private BrowserType(int code) {
        this.code = code;
    }

    public final int value() {
        return code;
    }
}
