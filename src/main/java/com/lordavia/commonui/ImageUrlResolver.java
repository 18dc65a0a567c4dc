/*
 * Answers where pages and uploaded images live and how the price list is styled. Agreement pages
 * are fixed asset paths, image prefixes come from the account config, and the price style combines
 * the channel check with the current screen orientation. It also keeps a running points total in
 * the library's preferences.
 */
package com.lordavia.commonui;

import android.content.res.Configuration;

import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.SpHelper;

import java.util.Locale;

import channel.ChannelChecker;

/**
 * Where the common screens' pages and images are, and how the VIP price list is laid out. The
 * pages ship with the app (assets); uploaded images are files of the local upload store. The price
 * list compares the store's own prices on a store channel: one row in landscape, two in portrait.
 */
public class ImageUrlResolver {
    public enum ComparisonStyle { STYLE_NONE, STYLE_COMPARISON_TWO_ROW, STYLE_COMPARISON_ONE_ROW }

    private static final ImageUrlResolver INSTANCE = new ImageUrlResolver();
    private static final String PAGES = "file:///android_asset/";

    public static ImageUrlResolver getInstance() {
        return INSTANCE;
    }

    public boolean isPriceComparison() {
        return ChannelChecker.getInstance().isHuaweiChannel();
    }

    public ComparisonStyle getComparisonStyle() {
        if (!isPriceComparison()) return ComparisonStyle.STYLE_NONE;
        // Read from the application's current configuration on every call, so the answer follows
        // rotation.
        return FileUtil.appContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ComparisonStyle.STYLE_COMPARISON_ONE_ROW : ComparisonStyle.STYLE_COMPARISON_TWO_ROW;
    }

    public boolean isDomestic() {
        // Compares only the default locale's country with China's CN; the language is ignored.
        return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
    }

    public String getDocUrl() {
        return PAGES + "vip_about.html";
    }

    public String getVipAgreementUrl() {
        return PAGES + "vip_agreement.html";
    }

    public String getSubscriptionAgreementUrl() {
        return PAGES + "vip_subscription_agreement.html";
    }

    /** Prefix of relative image paths: the upload store (the stand-in has one store for all uploads). */
    public String getDefaultUrl() {
        return getHuaweiUrl();
    }

    /** Prefix of relative image paths of the store channel's uploads: where feedback images are uploaded. */
    public String getHuaweiUrl() {
        // Read from AccountManager's config on each call, so a config change takes effect without
        // a restart.
        return com.lordavia.commonapi.AccountManager.getInstance().getConfig().getHuaweiFeedbackBaseBosUrl();
    }

    /** Adds the points granted with a purchase to the user's total. */
    public void reportIntegral(String count) {
        // A missing total reads as 0. With 100 stored and a count of 20, the total becomes 120; a
        // non-numeric count throws NumberFormatException before anything is written.
        SpHelper.getInstance().putLong("KEY_INTEGRAL_TOTAL", SpHelper.getInstance().getLong("KEY_INTEGRAL_TOTAL") + Long.parseLong(count));
    }
}
