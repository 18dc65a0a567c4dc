package com.lordavia.ad.strategy;

/**
 * How often the config is refreshed, e.g. 24 "hour".
 */
public class AdUpdateCycle {
    private String unit;
    private int value;

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; }
}
