// Replacement for the Tencent MTA analytics SDK (com.tencent.mid.api): answer of a MID request.
package com.tencent.mid.api;

public interface MidCallback {
    void onSuccess(Object mid);

    void onFail(int errCode, String msg);
}
