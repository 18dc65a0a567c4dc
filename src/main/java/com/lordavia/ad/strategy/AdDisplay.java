/*
 * Plain data holder filled from the config JSON by Gson; only network, type and rate have setters,
 * so the other fields stay as parsed.
 */
package com.lordavia.ad.strategy;

/**
 * One ad of a strategy: network (adName, "*" for any), type, unit and the channel/country rules
 * ("@a,b" only these, "!a,b" all but these).
 */
public class AdDisplay {
    private String adName;
    private String adType;
    private String unitName;
    private String unitId;
    private String version;
    private String channel;
    private String country;
    /**
     * Relative weight used when the strategy is "weighted".
     */
    private float rate;
    private boolean useTopMost;

    public String getAdName() { return adName; }

    public void setAdName(String adName) { this.adName = adName; }

    public String getAdType() { return adType; }

    public void setAdType(String adType) { this.adType = adType; }

    public String getUnitName() { return unitName; }

    public String getUnitId() { return unitId; }

    public String getVersion() { return version; }

    public String getChannel() { return channel; }

    public String getCountry() { return country; }

    public float getRate() { return rate; }

    public void setRate(float rate) { this.rate = rate; }

    public boolean isUseTopMost() { return useTopMost; }
}
