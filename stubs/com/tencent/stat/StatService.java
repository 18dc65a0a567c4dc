// Replacement for the Tencent MTA analytics SDK (com.tencent.stat): instead of sending to the
// service it keeps what the app reports - custom properties, page visits, events and accounts.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StatService {
    /** A reported event with its properties. */
    public static class Event {
        public final String id;
        public final Properties properties;

        Event(String id, Properties properties) {
            this.id = id;
            this.properties = properties;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, String> customProperties = new ConcurrentHashMap<>();
    private static final List<String> pages = new ArrayList<>();
    private static final Map<StatMultiAccount.AccountType, StatMultiAccount> accounts = new EnumMap<>(StatMultiAccount.AccountType.class);
    private static Application.ActivityLifecycleCallbacks lifecycle;

    public static synchronized void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Properties copy = new Properties();
        if (properties != null) copy.putAll(properties);
        events.add(new Event(eventId, copy));
    }

    /**
     * The Tencent MTA SDK sends what the app reports to its service, while this stub only keeps it
     * in memory for reading back. getEvents and getPages each return a copy taken under the class
     * lock, so later reports do not change a list already handed out.
     */
    public static synchronized List<Event> getEvents() { return new ArrayList<>(events); }

    public static void reportCustomProperty(Context context, JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            customProperties.put(key, properties.optString(key));
        }
    }

    public static String getCustomProperty(String key) { return customProperties.get(key); }

    public static synchronized void trackBeginPage(Context context, String page) { pages.add("+" + page); }

    public static synchronized void trackEndPage(Context context, String page) { pages.add("-" + page); }

    /** Page visits, "+Page" on begin and "-Page" on end. */
    public static synchronized List<String> getPages() { return new ArrayList<>(pages); }

    public static synchronized void reportMultiAccount(Context context, StatMultiAccount account) {
        accounts.put(account.getType(), account);
    }

    public static synchronized void removeMultiAccount(Context context, StatMultiAccount.AccountType type) {
        accounts.remove(type);
    }

    public static synchronized StatMultiAccount getAccount(StatMultiAccount.AccountType type) { return accounts.get(type); }

    /** Tracks each activity as a page from resume to pause. */
    public static synchronized void registerActivityLifecycleCallbacks(Application application) {
        if (lifecycle != null) application.unregisterActivityLifecycleCallbacks(lifecycle);
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { trackBeginPage(activity, activity.getClass().getSimpleName()); }

            public void onActivityPaused(Activity activity) { trackEndPage(activity, activity.getClass().getSimpleName()); }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            public void onActivityStarted(Activity activity) { }

            public void onActivityStopped(Activity activity) { }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            public void onActivityDestroyed(Activity activity) { }
        };
        application.registerActivityLifecycleCallbacks(lifecycle);
    }
}
