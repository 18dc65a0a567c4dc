/*
 * Describes one purchasable VIP product from the price list: its id, name, amounts, validity,
 * store product id and subscription or promotion flags. Most fields come only from JSON; the
 * promotion-restrict flag and the three display strings have setters, so local code can fill them
 * after loading. Equality and hash use only commodity_id, so lists and sets treat two entries for
 * the same commodity as one.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * One VIP product of the price list (read from JSON). Amounts are in hundredths; the show* texts
 * are the store's own price strings in price-comparison mode. Two prices are equal when they name
 * the same commodity.
 */
public class VipPrice implements Serializable {
    private String commodity_id;
    private String name;
    /**
     * In hundredths: 1800 is shown as 18.00.
     */
    private int price;
    private int original_price;
    private float preferential;
    private int validity_period;
    private int validity_period_by_month;
    private String huawei_product_id;
    private boolean is_subscription;
    private boolean is_promotion;
    private boolean is_promotion_restrict;
    private String showPrice;
    private String showOriginalPrice;
    private String showUnit;

    public String getCommodity_id() { return commodity_id; }
    public String getName() { return name; }
    public int getPrice() { return price; }
    public int getOriginal_price() { return original_price; }
    public float getPreferential() { return preferential; }
    public int getValidity_period() { return validity_period; }
    public int getValidity_period_by_month() { return validity_period_by_month; }
    public String getHuawei_product_id() { return huawei_product_id; }
    public boolean isIs_subscription() { return is_subscription; }
    public boolean isIs_promotion() { return is_promotion; }
    public boolean isIs_promotion_restrict() { return is_promotion_restrict; }
    public void setIs_promotion_restrict(boolean is_promotion_restrict) { this.is_promotion_restrict = is_promotion_restrict; }
    public String getShowPrice() { return showPrice; }
    public void setShowPrice(String showPrice) { this.showPrice = showPrice; }
    public String getShowOriginalPrice() { return showOriginalPrice; }
    public void setShowOriginalPrice(String showOriginalPrice) { this.showOriginalPrice = showOriginalPrice; }
    public String getShowUnit() { return showUnit; }
    public void setShowUnit(String showUnit) { this.showUnit = showUnit; }

    @Override
    public boolean equals(Object o) {
        // Only commodity_id counts; when it is null, this price is equal to no object at all.
        return o instanceof VipPrice && commodity_id != null && commodity_id.equals(((VipPrice) o).commodity_id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return commodity_id == null ? 0 : commodity_id.hashCode();
    }
}
