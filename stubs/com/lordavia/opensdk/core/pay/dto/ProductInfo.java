// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: a product as the store lists it.
package com.lordavia.opensdk.core.pay.dto;

public class ProductInfo {
    private final String productId;
    private final String price;
    private final String originalPrice;
    private final String unit;

    public ProductInfo(String productId, String price, String originalPrice, String unit) {
        this.productId = productId;
        this.price = price;
        this.originalPrice = originalPrice;
        this.unit = unit;
    }

    public String getProductId() { return productId; }
    public String getPrice() { return price; }
    public String getOriginalPrice() { return originalPrice; }
    public String getUnit() { return unit; }
}
