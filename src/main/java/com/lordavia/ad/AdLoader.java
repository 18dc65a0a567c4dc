/*
 * Base for strategy ad runners: create chooses a runner from the strategy name, and LoadListener
 * adapts the strategy callbacks to plain loaded and failed results.
 */
package com.lordavia.ad;

import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Runs a strategy's displays into a container (attach). create picks the strategy runner by the
 * strategy's name.
 */
public abstract class AdLoader {

    public static AbstractStrategyAd create(AdStrategy strategy) {
        // The match ignores case and a null name falls through to the sequential runner, e.g.
        // "Weighted" gives WeightedStrategyAd, "order" or null gives SequentialStrategyAd.
        if ("weighted".equalsIgnoreCase(strategy.getName())) {
            return new WeightedStrategyAd(strategy);
        }
        return new SequentialStrategyAd(strategy);
    }

    public abstract void setListener(AbstractStrategyAd.StrategyListener listener);

    /**
     * A LoadListener is itself a StrategyListener, so it goes straight to setListener.
     */
    public void setLoadListener(LoadListener listener) {
        setListener(listener);
    }

    /**
     * Told when an ad of the strategy is ready (before it loads into the container), or that no
     * display gave an ad.
     */
    public static class LoadListener implements AbstractStrategyAd.StrategyListener {
        public void onAdLoaded(AdBase ad) {
        }

        public void onLoadFailed() {
        }

        /**
         * Final so subclasses override onLoadFailed and onAdLoaded instead; the strategy finishing
         * is reported as a failure.
         */
        @Override
        public final void onFinished() {
            onLoadFailed();
        }

        @Override
        public final void onAdReady(AdBase adBase) {
            onAdLoaded(adBase);
        }
    }
}
