// Stand-in for the sign-in SDK's login mode type (com.lordavia.opensdk login entities).
package com.lordavia.opensdk.core.login.entiy;

public class LoginMode {
    public enum Mode {
        WECHAT, QQ, ZHIFUBAO, HUAWEI
    }
}
