/*
 * Pairs a position name, matched exactly by AdManager, with the strategy shown there.
 */
package com.lordavia.ad.strategy;

/**
 * An ad position of the app with its strategy.
 */
public class AdPlacement {
    private String position;
    /**
     * May be null; AdManager.init skips such placements when it hands out position names.
     */
    private AdStrategy strategy;

    public String getPosition() { return position; }

    public void setPosition(String position) { this.position = position; }

    public AdStrategy getStrategy() { return strategy; }

    public void setStrategy(AdStrategy strategy) { this.strategy = strategy; }
}
