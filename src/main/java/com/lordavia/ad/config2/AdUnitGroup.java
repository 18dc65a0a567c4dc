/*
 * Holds an app id and name together with an ordered list of ad units, and picks one unit for a
 * request. The pick tries the unit name first, then the ad type, then, for native requests only,
 * any native unit. In each pass a unit counts as a match only if it has a non-empty unit id.
 * addUnits must run before findUnit can return anything other than null.
 */
package com.lordavia.ad.config2;

import android.text.TextUtils;

import com.lordavia.ad.strategy.AdAppId;
import com.lordavia.ad.strategy.AdUnit;

import java.util.ArrayList;
import java.util.List;

public class AdUnitGroup extends AdAppId {

    /**
     * Null until the first addUnits call, so getUnits can return null.
     */
    private List<AdUnit> units;

    public AdUnitGroup() {
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public List<AdUnit> getUnits() {
        return units;
    }

    public AdUnitGroup(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public void addUnits(AdUnit... units) {
        // Created on first use. Units keep insertion order, and the first match in that order wins
        // in findUnit().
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
    public AdUnit findUnit(String unitName, String adType) {
        if (units != null) {
            String nameUnitId = null;
            String typeUnitId = null;

            AdUnit unitByName = null;
            AdUnit unitByType = null;

            // The last-resort native search is enabled only when the requested type contains
            // "native", for example "native_big".
            boolean nativeFallback = adType != null && adType.contains("native");
            String nativeId = null;
            AdUnit nativeUnit = null;
            for (AdUnit item : units) {
                // A name match with an empty unit id does not stop the loop, so a later unit with
                // the same name and a real id can still win.
                if (!TextUtils.isEmpty(unitName) && item.getUnitName().equals(unitName)) {
                    nameUnitId = item.getUnitId();
                    if (!TextUtils.isEmpty(nameUnitId)) { // 优先级最高
                        unitByName = item;
                        break;
                    }
                }
            }

            // The type search runs only when no named unit with a usable id was found.
            if (TextUtils.isEmpty(nameUnitId)) {
                for (AdUnit item : units) {
                    if (!TextUtils.isEmpty(adType) && item.getAdType().equals(adType)) {
                        typeUnitId = item.getUnitId();
                        if (!TextUtils.isEmpty(typeUnitId)) { // 优先级次之
                            unitByType = item;
                            break;
                        }
                    }
                }
            }

            // 优先级最低
            if (nativeFallback && TextUtils.isEmpty(nameUnitId) && TextUtils.isEmpty(typeUnitId)) {
                // The first unit in list order whose type contains "native" and has an id is
                // returned; a "native_big" request with no exact type match can get a
                // "native_middle" unit.
                for (AdUnit item : units) {
                    if (item.getAdType().contains("native")) {
                        nativeId = item.getUnitId();
                        nativeUnit = item;
                        if (!TextUtils.isEmpty(nativeId)) {
                            return nativeUnit;
                        }
                    }
                }
            }
            // If neither search found a usable id, both are null and null is returned.
            return unitByName != null ? unitByName : unitByType;
        }

        return null;
    }
}
