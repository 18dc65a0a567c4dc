/*
 * Starts each selection at currentIndex, so entries are tried in list order and a failure moves to
 * the next.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * 顺序广告策略，从前往后展示
 *
 */

public class SequentialStrategyAd extends AbstractStrategyAd {

    public SequentialStrategyAd(AdStrategy strategy) {
        super(strategy);
    }

    @Override
    protected int pickIndex() {
        return getCurrentIndex();
    }
}
