/*
 * Fixed event-name strings that label screen views and user actions. The string value, not the
 * Java name, is the label, so editing a value changes the label that any consumer records for that
 * event.
 */
package com.lordavia.magicvideomaker;

public class EventNames {

    public static final String EVENT_LIST_SHARE_VIDEO = "列表视频分享";
    public static final String EVENT_MAIN_SCREEN = "主界面";
    public static final String EVENT_SETTINGS_SCREEN = "设置界面";
    public static final String EVENT_LOTTERY_SCREEN = "抽奖界面";
    public static final String EVENT_VIDEO_DETAIL = "视频详情";
    public static final String EVENT_VIDEO_EDIT = "视频编辑";
    public static final String EVENT_VIDEO_LIST = "视频列表";
    public static final String EVENT_CLICK = "点击";

    /**
     * Entries that lead to the Pro download, named by where they start: closing an ad, settings,
     * or the switch that unlocks automatic logo removal.
     */
    public static final String EVENT_CLOSE_AD_PRO_DOWNLOAD = "关闭广告-Pro下载";
    public static final String EVENT_SETTINGS_PRO_DOWNLOAD = "设置-Pro下载";
    public static final String EVENT_UNLOCK_AUTO_REMOVE_LOGO_PRO_DOWNLOAD = "解锁自动移除logo开关-Pro下载";
    public static final String EVENT_SETTINGS_OTHER_APP = "设置-其他APP";
    public static final String EVENT_SETTINGS_GET_COUPON = "设置-获取优惠码";
    public static final String EVENT_SETTINGS_SHARE_APP = "设置-分享APP";


    /**
     * Review-prompt events, told apart by trigger: settings, a popup, exiting, or unlocking logo
     * removal.
     */
    public static final String EVENT_COMMENT_SETTINGS = "去评论-设置";
    public static final String EVENT_COMMENT_POPUP = "去评论-弹窗";
    public static final String EVENT_COMMENT_EXIT = "去评论-退出";
    public static final String EVENT_COMMENT_UNLOCK_REMOVE_LOGO= "去评论-解锁移除logo";

    public static final String EVENT_SPIN_WHEEL = "转动抽奖盘";

    /**
     * Ad and logo removal entry points, named by screen and then action.
     */
    public static final String EVENT_CLOSE_AD_REMOVE = "关闭广告-移除ad";
    public static final String EVENT_SETTINGS_REMOVE_LOGO = "设置-移除logo";
    public static final String EVENT_SETTINGS_REMOVE_AD = "设置-移除ad";
    public static final String EVENT_MAIN_REMOVE_AD = "主界面-移除ad";

    /**
     * Actions on a single video from the detail screen or the list screen: removing the logo,
     * deleting or sharing.
     */
    public static final String EVENT_DETAIL_REMOVE_LOGO = "详情移除视频中logo";
    public static final String EVENT_DETAIL_DELETE_VIDEO = "详情视频删除";
    public static final String EVENT_DETAIL_SHARE_VIDEO = "详情视频分享";
    public static final String EVENT_LIST_DELETE_VIDEO = "列表视频删除";



}
