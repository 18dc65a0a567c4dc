// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: a purchase the store holds.
package com.lordavia.opensdk.core.pay.dto;

import com.lordavia.opensdk.core.pay.ProductType;

public class PurchaseInfo {
    private ProductType.Kind type;
    private String data;
    private String signature;

    public ProductType.Kind getType() { return type; }
    public String getData() { return data; }
    public String getSignature() { return signature; }
}
