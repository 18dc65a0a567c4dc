// Replacement for the Tencent MTA analytics SDK (com.tencent.stat): an account of the user.
package com.tencent.stat;

public class StatMultiAccount {
    public enum AccountType {
        UNDEFINED, PHONE_NO, EMAIL, QQ_NUM, OPEN_WEIXIN, OPEN_QQ, OPEN_WEIBO, OPEN_ALIPAY, OPEN_TAOBAO,
        OPEN_DOUBAN, OPEN_FACEBOOK, OPEN_TWITTER, OPEN_GOOGLE, OPEN_BAIDU, OPEN_JINGDONG, OPEN_DINGDING,
        OPEN_XIAOMI, OPEN_LINKIN, OPEN_LINE, OPEN_INSTAGRAM, GUEST_MODE, CUSTOM
    }

    private final AccountType type;
    private final String account;
    private long lastTimeSec;

    public StatMultiAccount(AccountType type, String account) {
        this.type = type;
        this.account = account;
    }

    public void setLastTimeSec(long lastTimeSec) { this.lastTimeSec = lastTimeSec; }

    public AccountType getType() { return type; }

    public String getAccount() { return account; }
}
