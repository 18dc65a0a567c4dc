/*
 * String keys, plus the default store name, under which persisted settings are kept: review state,
 * purchase flags, ad display, coupon code, recommendation index and query timing.
 */
package com.lordavia.magicvideomaker;

public class PrefKeys {

    public static final String analyzeChannelKey = "KEY_ANALYZE_CHANNEL";//数据分析使用的渠道
    public static final String saveOldAudioToResolverKey = "KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER";
    public static final String mediaStorePathKey = "KEY_MEDIA_STORE_PATH";
    /**
     * defaultPrefsName, commentedKey, remainNoCommentCountKey, showPageSwitchAdKey and
     * lastQueryInventoryKey are not final. Reassigning one at runtime changes which stored entry
     * every later reader uses.
     */
    public static String defaultPrefsName = "PRE_DEFAULT";//默认仓库的仓库名
    public static String commentedKey = "KEY_IS_COMMENTED";//是否已评论
    public static final String commentFreeKey = "KEY_IS_COMMENT_FREE";//是否免评论
    public static String remainNoCommentCountKey = "KEY_REMAIN_NO_COMMENT_COUNT";//剩余无需评论的数量
    public static String showPageSwitchAdKey = "KEY_SHOW_PAGE_SWITCH_AD";//是否展示转换页面的广告
    public static final String addLogoKey = "KEY_IS_ADD_LOGO";

    public static final String commentedRemoveLogoKey = "KEY_IS_COMMENTED_REMOVE_LOGO";//是否已评论以移除logo

    public static final String couponCodeKey = "KEY_COUPON_CODE";//优惠码

    public static final String noAdExpireKey = "KEY_NO_AD_EXPIRE";//广告何时过期

    public static final String showAdmobAdKey = "KEY_IS_SHOW_ADMOB_AD";//是否展示admob的广告

    /**
     * Holds the same string as the preference key of PurchaseProduct.REMOVE_AD in AppConstants, so
     * both refer to one stored value and must stay equal.
     */
    public static final String buyRemoveAdKey = "KEY_IS_BUY_REMOVE_AD";//是否已购买移除广告

    public static final String buyRemoveLogoKey = "KEY_IS_BUY_REMOVE_LOGO";//是否已购买移除水印

    public static final String recommendIndexKey = "KEY_RECOMMEND_INDEX";//推荐APP的序号

    public static final String recommendIndexLastChangTimeKey = "KEY_RECOMMEND_INDEX_LAST_CHANG_TIME";//上次更换推荐序号的时间

    public static String lastQueryInventoryKey = "KEY_LAST_QUERY_INVENTORY";//上次查询Inventory的时间

    public static final String showBuyProDialogRateKey = "KEY_SHOW_BUY_PRO_DIALG_RATE";//弹出购买Pro对话框的几率

}
