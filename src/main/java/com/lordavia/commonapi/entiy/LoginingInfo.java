/*
 * Carries sign-in input to the login code in one of two shapes: an account with its password, or a
 * third-party identity with an e-mail flag.
 */
package com.lordavia.commonapi.entiy;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * What a sign-in sends: an account (phone or e-mail) with its password, or a third-party identity.
 * type: -1 phone, 3 e-mail, 1 WeChat, 2 Alipay, 4 Huawei, 0 other third party.
 */
public class LoginingInfo {
    private String account;
    private String password;
    private int type;
    private boolean emailMode;
    private LoginResult.ThreeLoginInfo threeLoginInfo;

    /**
     * Account sign-in; emailMode stays false and threeLoginInfo stays null.
     */
    public LoginingInfo(String account, String password, int type) {
        this.account = account;
        this.password = password;
        this.type = type;
    }

    /**
     * Third-party sign-in; account and password stay null, so readers must pick fields by type.
     */
    public LoginingInfo(int type, boolean emailMode, LoginResult.ThreeLoginInfo threeLoginInfo) {
        this.type = type;
        this.emailMode = emailMode;
        this.threeLoginInfo = threeLoginInfo;
    }

    public String getAccount() { return account; }
    public String getPassword() { return password; }
    public int getType() { return type; }
    public boolean isEmailMode() { return emailMode; }
    public LoginResult.ThreeLoginInfo getThreeLoginInfo() { return threeLoginInfo; }
}
