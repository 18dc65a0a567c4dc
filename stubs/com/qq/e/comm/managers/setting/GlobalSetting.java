// Stand-in for the GDT ad SDK (com.qq.e): global settings (the app store channel number).
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int channel) { GlobalSetting.channel = channel; }

    public static int getChannel() { return channel; }
}
