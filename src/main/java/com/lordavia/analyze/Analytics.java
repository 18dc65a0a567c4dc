/*
 * Single entry point for events, handing each one to AnalyzerProxy; a float value is sent as its
 * decimal text.
 */
package com.lordavia.analyze;

/**
 * The app's entry for analytics events; forwards to the analyzer set up by Analyzers.init.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String event, String attr, String value) {
        AnalyzerProxy.getInstance().trackEvent(event, attr, value);
    }

    public void logEvent(String event, String attr, float value) {
        // String.valueOf gives e.g. "2.5" for 2.5f and "3.0" for 3f.
        logEvent(event, attr, String.valueOf(value));
    }
}
