/*
 * Wraps every server answer in a code, a message and a payload whose type the caller picks, for
 * example ResponseResult<VipProducts> for the price list.
 */
package com.lordavia.commonapi.entiy;

/**
 * A server answer: code 0 is success, other codes carry a message.
 */
public class ResponseResult<T> {
    private int code;
    private String msg;
    private T data;

    public ResponseResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
