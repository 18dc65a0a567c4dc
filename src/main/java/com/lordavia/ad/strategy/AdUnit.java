/*
 * Immutable description of one unit of a network; AdManager builds these from adAppIds entries,
 * with unit name and type both set to the ad id.
 */
package com.lordavia.ad.strategy;

/**
 * One ad unit of a network: looked up by unit name, then by type.
 */
public class AdUnit {
    private String unitName;
    private String adType;
    private String unitId;
    /**
     * version and listNative have no setter, so units built by the constructor keep null and
     * false.
     */
    private String version;
    private boolean listNative;

    public AdUnit(String unitName, String adType, String unitId) {
        this.unitName = unitName;
        this.adType = adType;
        this.unitId = unitId;
    }

    public String getUnitName() { return unitName; }

    public String getAdType() { return adType; }

    public String getUnitId() { return unitId; }

    public String getVersion() { return version; }

    public boolean isListNative() { return listNative; }
}
