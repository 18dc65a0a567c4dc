/*
 * Supplies a channel name that is resolved once per channel type and then cached in private
 * SharedPreferences, so later loads return the stored value.
 */
package com.lordavia.analyze;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ChannelConfig extends BaseChannelConfig {
    private final int channelType;
    private final String channelName;
    private Context context;
    private String tag = "ChannelConfig";

    public ChannelConfig(Context context, String channelName, int channelCode) {
        super(context);
        this.context = context;
        this.channelName = channelName;
        this.channelType = channelCode;
    }

    @Override
    protected String loadChannel() {
        SharedPreferences preferences = context.getSharedPreferences("lordavia_da_analyzes", Context.MODE_PRIVATE);
        // The key is suffixed with the numeric channel type, for example type 2 reads
        // analyzes_channel2, so each type caches separately.
        String channel = preferences.getString("analyzes_channel" + this.channelType, null);
        // An empty stored string is treated like a missing one, so resolution runs again.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String analyzeChannel = resolveChannel(this.channelName);
        // apply writes asynchronously; the resolved value is returned right away without waiting
        // for the write.
        preferences.edit().putString("analyzes_channel" + this.channelType, analyzeChannel).apply();
        return analyzeChannel;
    }
}
