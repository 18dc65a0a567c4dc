// Stand-in for the sign-in SDK's login result (com.lordavia.opensdk login entities).
package com.lordavia.opensdk.core.login.entiy;

public class LoginResult {
    public enum Result {
        SUCCESS, CANCEL, FAILED
    }

    private final Result result;
    private final int code;
    private final ThreeLoginInfo loginInfo;

    public LoginResult(Result result, int code, ThreeLoginInfo loginInfo) {
        this.result = result;
        this.code = code;
        this.loginInfo = loginInfo;
    }

    public Result getResult() { return result; }
    public int getCode() { return code; }
    public ThreeLoginInfo getLoginInfo() { return loginInfo; }

    /** The third party's identity of the signed-in person. */
    public static class ThreeLoginInfo {
        private final LoginMode.Mode loginMode;
        private final String openId;
        private final String nickname;

        public ThreeLoginInfo(LoginMode.Mode loginMode, String openId, String nickname) {
            this.loginMode = loginMode;
            this.openId = openId;
            this.nickname = nickname;
        }

        public LoginMode.Mode getLoginMode() { return loginMode; }
        public String getOpenId() { return openId; }
        public String getNickname() { return nickname; }
    }
}
