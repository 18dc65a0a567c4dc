/*
 * Mutable holder for one slot's network, placement, ad type and an extra string. AdBase creates it
 * lazily in its setters and reads the first three in buildEventCode; extra is only stored and
 * returned.
 */
package com.lordavia.ad.config;

/**
 * 广告位信息
 */
public class AdSlotInfo {
    private String network;
    private String placement;
    private String adType;
    private String extra;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
