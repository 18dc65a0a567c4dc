/*
 * Process-wide singleton that forwards every Analyzer call to a single delegate chosen at runtime,
 * so callers can report events whether or not a real analytics backend has been set.
 */
package com.lordavia.analyze;

import android.content.Context;

public class AnalyzerProxy implements Analyzer {
    private static AnalyzerProxy instance;
    /**
     * Static, so the delegate is shared process-wide; getInstance only ever hands out one instance
     * anyway.
     */
    private static Analyzer delegate;
    private Context context;

    private AnalyzerProxy() {}

    public static synchronized AnalyzerProxy getInstance() {
        if (instance == null) {
            instance = new AnalyzerProxy();
        }
        return instance;
    }

    /**
     * 设置实际处理统计的代理对象
     * 
     * @param analyzer 代理对象
     */
    public synchronized void setDelegate(Analyzer analyzer) {
        delegate = analyzer;
    }

    @Override
    public void trackEvent(String key, String attr, String value) {
        // The field is read once into a local, so the null check and the call use the same object
        // even if setDelegate runs meanwhile; with no delegate, the call is silently dropped.
        Analyzer analyzer = delegate;
        if (analyzer != null) {
            analyzer.trackEvent(key, attr, value);
        }
    }

    @Override
    public void trackEventProps(String key, String[]... args) {
        Analyzer analyzer = delegate;
        if (analyzer != null) {
            analyzer.trackEventProps(key, args);
        }
    }

    @Override
    public void reportAccount(AccountType accountType, String accountId) {
        Analyzer analyzer = delegate;
        if (analyzer != null) {
            analyzer.reportAccount(accountType, accountId);
        }
    }

    @Override
    public void removeAccount(AccountType accountType) {
        Analyzer analyzer = delegate;
        if (analyzer != null) {
            analyzer.removeAccount(accountType);
        }
    }
}
