/*
 * Refresh interval stored as a count and a unit name, written only through setters.
 */
package com.lordavia.ad.strategy;

/**
 * How often the config is refreshed, e.g. 24 "hour".
 */
public class AdUpdateCycle {
    private String unit;
    private int value;

    public void setUnit(String unit) { this.unit = unit; }

    public void setValue(int value) { this.value = value; }
}
