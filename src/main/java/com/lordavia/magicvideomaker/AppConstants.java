/*
 * Central constants for the purchase product, ad unit ids, contact details and server endpoints.
 * The PurchaseProduct enum ties a billing product id from BillingSkus to the preference key that
 * records the purchase and to a localized display title.
 */
package com.lordavia.magicvideomaker;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

public class AppConstants {

    public enum PurchaseProduct {

        /**
         * The title is read from app resources when the enum class first initializes, so
         * PurchaseProduct must not be touched before MagicVideoMakerApp.getContext() can return a
         * context. If that call returns null, class initialization throws. The preference key is
         * the same string as PrefKeys.buyRemoveAdKey, so both name one stored flag.
         */
        REMOVE_AD(
                BillingSkus.REMOVE_AD_SKU,//产品id
                "KEY_IS_BUY_REMOVE_AD",
                MagicVideoMakerApp.getContext().getResources().getString(R.string.remove_ad_forever)//显示名称
        );


        PurchaseProduct(String productId, String preferenceKey, String title) {
            this.productId = productId;
            this.preferenceKey = preferenceKey;
            this.title = title;
        }

        private String productId;
        private String preferenceKey;
        private String title;

        public String getTitle() {
            return title;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }

        public String getProductId() {
            return productId;
        }

    }


    //广告位
    public static final String PRIMARY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//主广告

    public static final String SECONDARY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";//次广告

    public static final String SUPPORT_EMAIL = "support@vendor.example";

    public static final String DEVELOPER_NAME = "Sample Developer";

    public static final String SERVER_URL = "http://converter.example";

    /**
     * Callers append the user id directly after the trailing userId= query parameter.
     */
    public static final String COUPON_DRAW_URL = SERVER_URL + "/coupon/draw?userId=";

    public static final String PACKAGE_PREFIX = "com.lordavia";

    /**
     * Billing项目的id。
     */
    public static class BillingSkus {
        /**
         * 支付测试的产品id（android.test.purchased）
         */
        public static final String TEST_PURCHASED_SKU = "android.test.purchased";


        /**
         * 移除广告的id
         */
        public static final String REMOVE_AD_SKU = "function_application_remove_ad";

    }
}
