/*
 * Shared state for analytics backends: an enabled flag that starts false, an integer priority, and
 * the channel config from which the channel name is read.
 */
package com.lordavia.analyze;

public abstract class BaseAnalyzer implements Analyzer {
    private boolean enabled = false;
    private int priority;
    private BaseChannelConfig channelConfig;

    public void setChannelConfig(BaseChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }

    /**
     * Throws NullPointerException if setChannelConfig has not been called first.
     */
    public final String getChannel() {
        return channelConfig.getChannel();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
