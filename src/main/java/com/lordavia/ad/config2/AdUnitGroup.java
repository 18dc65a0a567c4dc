package com.lordavia.ad.config2;

import android.text.TextUtils;

import com.lordavia.ad.strategy.AdAppId;
import com.lordavia.ad.strategy.AdUnit;

import java.util.ArrayList;
import java.util.List;

public class AdUnitGroup extends AdAppId {

    private List<AdUnit> units;

    public AdUnitGroup() {
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * Null until addUnits() is first called.
     */
    public List<AdUnit> getUnits() {
        return units;
    }

    public AdUnitGroup(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public void addUnits(AdUnit... units) {
        // Created on first use. Units keep insertion order, and the first match in that order wins
        // in findUnitId().
        if (this.units == null) {
            this.units = new ArrayList<>();
        }
        for (int index = 0; index < units.length; index++) {
            this.units.add(units[index]);
        }
    }

    /**
     * 找出广告单元
     *
     * @param unitName 广告单元id的最高优先级
     * @param adType   广告单元id的次高优先级
     */
    public AdUnit findUnitId(String unitName, String adType) {
        // Lookup order: exact unitName with a non-empty id, then exact adType with a non-empty id,
        // then, for an adType containing "native", the first native unit with an id. Null if
        // nothing matches or no units were added.
        if (units != null) {
            String unit = null;
            String type = null;

            AdUnit adUnit8name = null;
            AdUnit adUnit8type = null;

            boolean fetchNa = adType != null && adType.contains("native");
            String nativeId = null;
            AdUnit nativeAd = null;
            for (AdUnit item : units) {
                // An empty unitName skips this pass; a matching name with an empty id keeps the
                // search going.
                if (!TextUtils.isEmpty(unitName) && item.getUnitName().equals(unitName)) {
                    unit = item.getUnitId();
                    if (!TextUtils.isEmpty(unit)) { // 优先级最高
                        adUnit8name = item;
                        break;
                    }
                }
            }

            // Type is tried only when no name match supplied an id.
            if (TextUtils.isEmpty(unit)) {
                for (AdUnit item : units) {
                    if (!TextUtils.isEmpty(adType) && item.getAdType().equals(adType)) {
                        type = item.getUnitId();
                        if (!TextUtils.isEmpty(type)) { // 优先级次之
                            adUnit8type = item;
                            break;
                        }
                    }
                }
            }

            // 优先级最低
            if (fetchNa && TextUtils.isEmpty(unit) && TextUtils.isEmpty(type)) {
                // Reached only when adType contains "native" and both earlier passes failed; here
                // the type need not match exactly.
                for (AdUnit item : units) {
                    if (item.getAdType().contains("native")) {
                        nativeId = item.getUnitId();
                        nativeAd = item;
                        if (!TextUtils.isEmpty(nativeId)) {
                            return nativeAd;
                        }
                    }
                }
            }
            return adUnit8name != null ? adUnit8name : adUnit8type;
        }

        return null;
    }
}
