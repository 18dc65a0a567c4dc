/*
 * Holds fixed build metadata as compile-time constants: two application ids, a debug flag, build
 * type, version code and name, flavor, and a source-control info string.
 */
package com.lordavia.magicvideomaker;

public final class AppBuildInfo {
    public static final String APPLICATION_ID = "com.lordavia.xiaomi.reversevideomaker";
    public static final String PRO_APPLICATION_ID = "com.lordavia.pro.reversevideomaker";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "2.0.18";
    public static final String FLAVOR = "vivo";
    public static final String GIT_INFO = "";
}
