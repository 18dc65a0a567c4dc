/*
 * Serializable value object for a promotion: its id, end time, when it was opened, whether it has
 * discounts, and the event with its products. The end time, open time and flag have setters; the
 * id and event are only read.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A promotion offered to the user, kept in the cache: its id, when it ends and the event with its
 * products. A total_time of -1 marks an event without a countdown.
 */
public class Discount implements Serializable {
    private String id;
    private long expireDate;
    private long openDiscountTime;
    private boolean hasDiscounts;
    /**
     * Java serialization needs every field's type to be serializable, which is why Event
     * implements Serializable too.
     */
    private Event event;

    public String getId() { return id; }
    public long getExpireDate() { return expireDate; }
    public void setExpireDate(long expireDate) { this.expireDate = expireDate; }
    public void setOpenDiscountTime(long openDiscountTime) { this.openDiscountTime = openDiscountTime; }
    public void setHasDiscounts(boolean hasDiscounts) { this.hasDiscounts = hasDiscounts; }
    public Event getEvent() { return event; }

    public static class Event implements Serializable {
        /**
         * A value of -1 means no countdown, so readers must check for it before treating it as a
         * duration.
         */
        private long total_time;
        private VipProducts vipProducts;

        public long getTotal_time() { return total_time; }
        public VipProducts getVipProducts() { return vipProducts; }
    }
}
