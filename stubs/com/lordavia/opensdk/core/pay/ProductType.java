// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: kinds of store products.
package com.lordavia.opensdk.core.pay;

public class ProductType {
    public enum Kind { PURCHASE, SUBSCRIBE }
}
