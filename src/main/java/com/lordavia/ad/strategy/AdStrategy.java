/*
 * Gson-read strategy of one position: whether to show, how often to retry and the ordered list of
 * displays, plus the position name that AdManager.init fills in after parsing.
 */
package com.lordavia.ad.strategy;

import java.util.List;

/**
 * Display strategy of one ad position, read from the config: "weighted" picks displays by rate,
 * any other name shows them in order.
 */
public class AdStrategy {
    private String name;
    /**
     * Stays true when the JSON omits show, since Gson keeps field initialisers when it builds the
     * object through the no-arg constructor.
     */
    private boolean show = true;
    private int retryTimes;
    private List<AdDisplay> display;
    /**
     * transient, so Gson neither reads nor writes it; AdManager.init sets it.
     */
    private transient String adPosition;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isShow() { return show; }

    public int getRetryTimes() { return retryTimes; }

    /** A failed ad moves on to the next display only when retries are configured. */
    public boolean canRetry() { return retryTimes > 0; }

    public List<AdDisplay> getDisplay() { return display; }

    public void setDisplay(List<AdDisplay> display) { this.display = display; }

    public String getAdPosition() { return adPosition; }

    public void setAdPosition(String adPosition) { this.adPosition = adPosition; }
}
