/*
 * Timeout setting produced by AdConfigBuilder. The config reads the timeout from the builder it
 * came from, so changing that builder after build also changes the config.
 */
package com.lordavia.ad.loader;

public class AdRequestConfig {
    private AdConfigBuilder builder;

    public AdRequestConfig(AdConfigBuilder builder) {
        this.builder = builder;
    }

    public long getTimeoutMillis() {
        return builder.timeoutMillis;
    }

    public static class AdConfigBuilder {
        private final static long MIN_TIMEOUT_MILLIS = 1000;
        private final static long DEFAULT_TIMEOUT_MILLIS = 5000;
        private long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

        public AdConfigBuilder() {
        }

        public AdConfigBuilder setTimeoutMillis(long timeoutMillis) {
            // Values below 1000 ms are ignored without error: setTimeoutMillis(500) keeps the 5000
            // ms default or the last accepted value.
            if (timeoutMillis >= MIN_TIMEOUT_MILLIS) {
                this.timeoutMillis = timeoutMillis;
            }

            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(this);
        }
    }
}
