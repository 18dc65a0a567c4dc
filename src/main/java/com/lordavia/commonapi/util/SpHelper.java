/*
 * Wraps one private preferences file, commonapi_prefs, behind a singleton made on first use. Reads
 * fall back to 0 for longs and null for strings, and writes use apply, which saves in the
 * background.
 */
package com.lordavia.commonapi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The common library's preferences.
 */
public class SpHelper {
    private static SpHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SpHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("commonapi_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SpHelper getInstance() {
        Context app = FileUtil.appContext();
        // The instance is rebuilt whenever the application context differs from the one it holds,
        // so it always reads through the current one.
        if (instance == null || instance.context != app) instance = new SpHelper(app);
        return instance;
    }

    public long getLong(String key) { return prefs.getLong(key, 0L); }
    public boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }
    public String getString(String key) { return prefs.getString(key, null); }
    public void putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); }
    public void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }
}
