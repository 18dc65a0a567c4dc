/*
 * Pairs a billing response code with a readable message, and treats code 0 as success and any
 * other code as failure.
 */
package com.lordavia.magicvideomaker.billing;

/**
 * 支付处理结果
 */
public class IabResult{

    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message becomes the code's description alone; otherwise the description
        // is appended, as in "timeout (response: desc)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        }
        else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
    public boolean isFailure() { return !isSuccess(); }
    // 0 表示成功
    public boolean isSuccess() { return response == 0; }
    public String toString() { return "IabResult: " + getMessage(); }
}
