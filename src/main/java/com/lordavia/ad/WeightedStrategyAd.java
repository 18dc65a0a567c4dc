/*
 * Picks a start entry at random, with odds set by each entry's rate. The constructor clamps rates
 * into 0..1, pickIndex gives each entry one slot per whole tenth of its rate, and a uniform draw
 * over all slots yields the entry's index. The slot table is built on the first call and reused
 * after that.
 */
package com.lordavia.ad;

import android.util.Log;

import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 按照百分比设置权重，值越大，出现几率越大
 *
 */

public class WeightedStrategyAd extends AbstractStrategyAd {
    private static final String TAG = "StrategyPercentageAd";
    private List<Integer> weightedIndices;

    public WeightedStrategyAd(AdStrategy strategy) {
        super(strategy);
        List<AdDisplay> list = strategy.getDisplay();
        if (list != null && list.size() > 0) {
            for (AdDisplay display : strategy.getDisplay()) {
                // Clamping keeps every entry at 0 to 10 slots in pickIndex.
                if (display.getRate() > 1) {
                    display.setRate(1);
                } else if (display.getRate() < 0) {
                    display.setRate(0);
                }

            }
        }
    }

    @Override
    protected int pickIndex() {
        // Built once, so rate changes after the first call are not seen.
        if (weightedIndices == null) {
            weightedIndices = new ArrayList<>();
            if (strategy.getDisplay() != null) {
                List<AdDisplay> displays = strategy.getDisplay();
                // 按照几率升序排列
                Collections.sort(displays, new Comparator<AdDisplay>() {
                    @Override
                    public int compare(AdDisplay o1, AdDisplay o2) {
                        return Float.compare(o1.getRate(), o2.getRate());
                    }
                });
                for (int i = 0; i < displays.size(); i++) {
                    AdDisplay display = displays.get(i);
                    // Truncation: rate 0.35 gives 3 slots and 0.09 gives none, so such an entry is
                    // never drawn. Rates 0.2 and 0.5 sort to indices 0 and 1 with 2 and 5 slots,
                    // so index 1 is drawn with odds 5/7.
                    int slots = (int) (display.getRate() * 10); // 计算拥有的基础倍数
                    for (int j = 0; j < slots; j++) {
                        weightedIndices.add(i); //几率越大，保存的列表索引重复次数越多，随机时几率越大
                    }
                }
            }

        }
        // 随机
        int index = 0;
        // With no slots (no list, or every rate below 0.1) index 0 is returned.
        if (weightedIndices.size() == 0) return index;
        double rand = Math.random(); // [0,1)之间的随机数
        // Truncating gives every slot the same share: with 10 slots, rand 0.97 gives 9 and rand
        // 0.05 gives 0. The clamp only guards the upper end.
        index = (int) (rand * weightedIndices.size());
        if (index >= weightedIndices.size()) index = weightedIndices.size() - 1;
        Log.d(TAG, String.format(Locale.getDefault(), "radom size:%d, radom:%f, index:%d", weightedIndices.size(), rand, index));
        return weightedIndices.get(index);
    }
}
