/*
 * Receives the event codes built by AdBase's report methods, e.g. "xm_sp_s_ad_imp", made of the
 * network, placement and type short forms plus the event; the code passed in is null when any of
 * the three has no short form.
 */
package com.lordavia.ad.config;

public interface AdEventCallback {

    /**
     * 广告回调
     *
     * code组成为
     * {ad_network}_{ad_position}_{ad_type}_ad_{ad_event}
     *
     * ad_network:oppo->op、xiaomi->xm、admob->adm、gdt->gdt、facebook->fb、baidu->bd、adhub->adh
     * splash->sp、item_list->lst、main_banner->mb、setting_page->st、interstitial->in、exit_menu->em、reward->re
     * interstitial->i、splash->s、banner->b、native_big:n、native_middle:n、native_small:n、reward->r
     *
     * @param event 广告事件
     */
    void onEvent(String event);
}
