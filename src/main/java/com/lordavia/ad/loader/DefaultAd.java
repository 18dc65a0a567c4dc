package com.lordavia.ad.loader;

public class DefaultAd extends AdBase {
    protected String unitId3;

    /**
     * Sets no ad type, so getAdType stays null until it is set.
     */
    public DefaultAd(String unitId3){
        this.unitId3 = unitId3;

    }
}
