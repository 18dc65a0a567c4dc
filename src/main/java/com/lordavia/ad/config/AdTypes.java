/*
 * Ad type names that the typed ad constructors pass to setAdType. In event codes every value
 * starting with "native" maps to "n", while FLOAT_BUTTON has no short form and so gets a null
 * code.
 */
package com.lordavia.ad.config;

public class AdTypes {
    public final static String INTERSTITIAL = "interstitial";
    public final static String FLOAT_BUTTON = "float_button";
    public final static String BANNER = "banner";
    public static final String NATIVE_BIG = "native_big";
    public static final String NATIVE_MIDDLE = "native_middle";
    public static final String NATIVE_SMALL = "native_small";
    public static final String SPLASH = "splash";
    public static final String REWARD = "reward";
}
