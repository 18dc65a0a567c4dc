/*
 * Holds the single id the server returns after a feedback is created.
 */
package com.lordavia.commonapi.entiy;

/**
 * Answer to a posted feedback: the id it was stored under.
 */
public class NewRepairResult {
    private long id;

    public NewRepairResult(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
