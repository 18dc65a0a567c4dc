/*
 * Concrete ad that only stores its placement id on top of AdBase.
 */
package com.lordavia.ad.loader;

public class DefaultAd extends AdBase {
    protected String placementId;

    public DefaultAd(String placementId){
        this.placementId = placementId;

    }
}
