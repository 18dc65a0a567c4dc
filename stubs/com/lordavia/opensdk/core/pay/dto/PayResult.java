// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: the outcome of a payment.
package com.lordavia.opensdk.core.pay.dto;

public class PayResult {
    public enum ResultCode { SUCCESS, FAILED, CANCELED }

    private final ResultCode resultCode;
    private final String message;

    public PayResult(ResultCode resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
