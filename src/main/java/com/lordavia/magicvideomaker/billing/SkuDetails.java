/*
 * Reads the product id from a product's JSON details; malformed JSON throws JSONException, and a
 * missing id gives an empty string.
 */
package com.lordavia.magicvideomaker.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service lists them. */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String json) throws JSONException {
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() { return sku; }
}
