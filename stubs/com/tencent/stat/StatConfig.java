// Replacement for the Tencent MTA analytics SDK (com.tencent.stat): SDK settings.
package com.tencent.stat;

public class StatConfig {
    private static String installChannel;

    public static void setInstallChannel(String channel) { installChannel = channel; }

    public static String getInstallChannel() { return installChannel; }
}
