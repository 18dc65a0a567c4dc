/*
 * Caches the channel name after the first getChannel, which calls the subclass's loadChannel;
 * resolveChannel is a helper subclasses can use to prefer the manifest's CHANNEL meta-data.
 */
package com.lordavia.analyze;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The analytics channel: loaded once (subclasses decide how, e.g. cached) and kept.
 */
public abstract class BaseChannelConfig {
    private final Context context;
    private String channel;

    public BaseChannelConfig(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so concurrent first callers run loadChannel once; a null result is not cached,
     * so the next call loads again.
     */
    public synchronized String getChannel() {
        if (channel == null) channel = loadChannel();
        return channel;
    }

    protected abstract String loadChannel();

    /**
     * The channel the installed package declares in its manifest meta-data "CHANNEL", else the
     * given name.
     */
    protected String resolveChannel(String channelName) {
        try {
            // GET_META_DATA is needed or metaData stays null; a package that cannot be found falls
            // back to the given name.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // getString gives null for a value that is not a string, e.g. a numeric CHANNEL, which
            // also falls back.
            if (meta != null && meta.getString("CHANNEL") != null) return meta.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return channelName;
    }
}
