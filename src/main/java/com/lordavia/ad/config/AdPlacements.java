/*
 * Placement names stored through AdBase.setPlacement; the SplashAd and RewardAd constructors set
 * splash and reward themselves. Float button, editor banner and preview banner have no event-code
 * short form, so buildEventCode returns null for them.
 */
package com.lordavia.ad.config;

public class AdPlacements {
    public final static String SPLASH = "splash";
    public final static String FLOAT_BUTTON = "float_button";
    public final static String ITEM_LIST = "item_list";
    public final static String MAIN_BANNER = "main_banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String EDITOR_BANNER = "editor_banner";
    public static final String PREVIEW_BANNER = "preview_banner";
    public final static String SETTING_PAGE = "setting_page";
    public final static String EXIT_MENU = "exit_menu";
    public final static String REWARD = "reward";
}
