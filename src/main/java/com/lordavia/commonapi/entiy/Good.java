/*
 * Builds one payment line as a nested goods object holding the commodity id, plus a count; it has
 * only setters, since the object is only ever written out.
 */
package com.lordavia.commonapi.entiy;

/**
 * One line of the goods list sent with a payment (written to JSON): the commodity and its count.
 */
public class Good {
    private GoodId goods;
    private int goods_count;

    public void setGoods(GoodId goods) {
        this.goods = goods;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public static class GoodId {
        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }
}
