// Stand-in for the maker's pay SDK (com.lordavia.opensdk.core.pay), which can't be had: the pay channels.
package com.lordavia.opensdk.core.pay;

public class PayChannel {
    public enum ChannelType { HUAWEI_PAY, ALI_PAY, WECHAT_PAY }
}
