/*
 * Holds product details and purchase records, each keyed by SKU. Package-level adders fill the two
 * maps, and the public lookups and package-level listing methods read them.
 */
package com.lordavia.magicvideomaker.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买信息
 *
 */
public class Inventory{

    /**
     * 商品详情映射
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * 交易记录映射
     */
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() { }

    void addSkuDetails(SkuDetails d) {
        // Keyed by SKU, so a later entry with the same SKU replaces the earlier one.
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    /** 获取购买记录*/
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    /** 获取商品详情*/
    public SkuDetails getSkuDetails(String sku) { return skuDetailsMap.get(sku); }

    /** 是否存在商品详情*/
    public boolean hasSkuDetails(String sku) { return skuDetailsMap.containsKey(sku); }

    /** 是否发现购买记录*/
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }

    /** 根据type获取所有的skus*/
    List<String> getSkusByType(String itemType) {
        // Builds a new list on each call and returns an empty list when no purchase has the given
        // item type.
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** 获取所有的skus*/
    List<String> getPurchasedSkus() { return new ArrayList<>(purchaseMap.keySet()); }

    /** 获取所有的购买记录*/
    List<Purchase> getAllPurchases() { return new ArrayList<>(purchaseMap.values()); }

    /** 删除某个交易记录*/
    public void removePurchase(String sku) {
        if(purchaseMap.containsKey(sku)){
            purchaseMap.remove(sku);
        }
    }
}
