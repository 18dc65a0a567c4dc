/*
 * Holds one purchase. The constructor parses the service's JSON purchase data, keeps the raw text
 * and the signature, and reads the product id and package name from the JSON.
 */
package com.lordavia.magicvideomaker.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, built from the purchase data (JSON) the billing service returns.
 */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final String packageName;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // optString yields an empty string for a missing key, so sku and packageName are never
        // null.
        sku = o.optString("productId");
        packageName = o.optString("packageName");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getPackageName() { return packageName; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
