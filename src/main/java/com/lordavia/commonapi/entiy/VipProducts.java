/*
 * Wraps the VIP price list as one Serializable object, so the whole list can be stored with Java
 * serialization; writing it also needs the VipPrice entries to be Serializable, which they are.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * The VIP price list as the products request (or a discount event) returns it.
 */
public class VipProducts implements Serializable {
    private List<VipPrice> vip_products;

    public VipProducts(List<VipPrice> vip_products) {
        this.vip_products = vip_products;
    }

    public List<VipPrice> getVip_products() {
        return vip_products;
    }
}
