/*
 * Central ad registry. init builds a new manager from a bundled JSON asset, patches strategy
 * displays from a remote JSON string, registers one provider per known network and then publishes
 * the config. Positions are looked up by exact string; each ad factory finds a provider by network
 * name, or for "*" the first configured provider with a matching unit, and gives the ad the shared
 * logger and the provider's app id. The config is assigned last, so a manager read before init
 * finishes reports no config and hands out no strategies.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.ad.adtuia.TuiaProvider;
import com.lordavia.ad.config2.AdUnitGroup;
import com.lordavia.ad.gdt.GdtProvider;
import com.lordavia.ad.listener.AdCallback;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.AdProvider;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.InterstitialAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.strategy.AdAppId;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdUnit;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.config.AppHolder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the ad config (asset plus update strings), the network providers, and makes the ads the
 * strategies ask for.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static AdManager instance;
    /**
     * Insertion-ordered, so a "*" lookup tries networks in the order adAppIds lists them.
     */
    private final Map<String, AdProvider> providers = new LinkedHashMap<>();
    private AdsConfig config;
    private String channel;
    /**
     * Every created ad reports through this: messages become warnings and events become debug
     * lines in logcat, with the title or event id as the log tag.
     */
    private final AdCallback logger = new AdCallback() {
        @Override
        public void onMessage(String title, String message) {
            Log.w(title, message);
        }

        @Override
        public void onEvent(String eventId, String value) {
            Log.d(eventId, value);
        }
    };

    /**
     * Creates an empty manager when init has not run yet; init later replaces it, so references
     * taken earlier keep the empty one.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /**
     * Reads the config asset, applies the update strings (a JSON object: position -> displays as
     * "key:value,...;..."), initialises the networks named in adAppIds and tells the callback.
     */
    public static void init(Application app, String assetName, String configJson, AdInitCallback callback) {
        // Each call builds a fresh manager; an earlier instance keeps its old providers and
        // config.
        AdManager manager = new AdManager();
        manager.channel = AppHolder.getChannel();
        AdsConfig config = null;
        // try-with-resources closes the asset stream; a missing asset or malformed JSON is logged
        // and leaves config null.
        try (Reader reader = new InputStreamReader(app.getAssets().open(assetName), "UTF-8")) {
            config = new Gson().fromJson(reader, AdsConfig.class);
        } catch (Exception e) {
            Log.e(TAG, "config " + assetName + " unreadable, using the sample", e);
        }
        // Either failure, or JSON without an ads list, falls back to the sample config built for
        // this package name.
        if (config == null || config.getAds() == null) config = AdsConfig.getSampleAdConfiguration(app.getPackageName());
        // Each update key is a position: a position already in the config has its displays
        // replaced through updateStrategyDisplay, an unknown one goes to addStrategyDisplay; e.g.
        // {"splash": "..."} with a "splash" placement present takes the update path.
        if (!TextUtils.isEmpty(configJson)) {
            // Unlike the asset, a malformed update string is not caught here, so the exception
            // leaves init before the manager is published.
            Map<String, String> updates = new Gson().fromJson(configJson, new TypeToken<Map<String, String>>() {}.getType());
            for (Map.Entry<String, String> update : updates.entrySet()) {
                if (manager.findPlacement(config, update.getKey()) != null) {
                    config.updateStrategyDisplay(update.getKey(), update.getValue());
                } else {
                    config.addStrategyDisplay(update.getKey(), update.getValue());
                }
            }
        }
        // Each strategy learns its own position name, a transient field Gson never fills, so its
        // runner can tell which position it serves.
        for (AdPlacement placement : config.getAds()) {
            if (placement.getStrategy() != null) placement.getStrategy().setAdPosition(placement.getPosition());
        }
        // Published before providers are set up and before config is assigned, so until init
        // returns the new instance reports isConfigLoaded false and getStrategy null.
        synchronized (AdManager.class) {
            instance = manager;
        }
        if (config.getAdAppIds() != null) {
            for (AdAppId appId : config.getAdAppIds()) {
                // Entries with the same network name share one provider: the first creates it with
                // its app id, and every entry with a unit id adds a unit.
                AdProvider provider = manager.providers.get(appId.getAppName());
                if (provider == null) {
                    // Only "gdt" and "tuia" are known; any other name is skipped entirely, units
                    // included.
                    if ("gdt".equals(appId.getAppName())) provider = new GdtProvider();
                    else if ("tuia".equals(appId.getAppName())) provider = new TuiaProvider();
                    else continue;
                    provider.setConfig(new AdUnitGroup(appId.getAppId(), appId.getAppName()));
                    manager.providers.put(appId.getAppName(), provider);
                }
                if (!TextUtils.isEmpty(appId.getAdUnitId())) {
                    // The entry's ad id serves as both unit name and type, e.g. ad id "banner"
                    // with unit id "123" yields AdUnit("banner", "banner", "123").
                    provider.getConfig().addUnits(new AdUnit(appId.getAdId(), appId.getAdId(), appId.getAdUnitId()));
                }
            }
            // Providers are initialised once each, after all entries are read, with the app id of
            // the entry that created them.
            for (AdProvider provider : manager.providers.values()) {
                provider.initialize(app, provider.getConfig().getAppId());
            }
        }
        manager.config = config;
        // Fires on the calling thread after the config is in place, so receivers of its broadcast
        // can read strategies at once.
        if (callback != null) callback.onConfigLoaded(app);
    }

    /**
     * Linear scan with an exact, case-sensitive match; when a position repeats, the first
     * placement wins, and a null position throws.
     */
    private AdPlacement findPlacement(AdsConfig config, String position) {
        for (AdPlacement placement : config.getAds()) {
            if (position.equals(placement.getPosition())) return placement;
        }
        return null;
    }

    /** The strategy of a position, or null when there is none or ads are switched off. */
    public AdStrategy getStrategy(String position) {
        // Switching ads off in AdBaseApplication hides every strategy without touching the loaded
        // config.
        if (config == null || !AdBaseApplication.isAdEnabled()) return null;
        AdPlacement placement = findPlacement(config, position);
        return placement == null ? null : placement.getStrategy();
    }

    public AdStrategy getAdStrategy(String position) {
        return getStrategy(position);
    }

    public boolean isConfigLoaded() {
        return config != null;
    }

    /** Whether the network is one of the configured ones. */
    public boolean isPlatform(String name) {
        return providers.containsKey(name);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Zero until init has assigned the config.
     */
    public int getMaxFeedCount() {
        return config == null ? 0 : config.getMaxFeedCount();
    }

    public AdProvider getAdPlatform(String name) {
        return providers.get(name);
    }

    /**
     * The provider of a network; for "*" the first one with a unit of that name or type.
     */
    public AdProvider findProvider(String adName, String unitName, String adType) {
        // A named network is looked up directly, even when it has no matching unit; null when that
        // network is not configured.
        if (!"*".equals(adName)) return providers.get(adName);
        for (AdProvider provider : providers.values()) {
            // Providers without a config are skipped.
            if (provider.getConfig() != null && provider.getConfig().findUnit(unitName, adType) != null) {
                return provider;
            }
        }
        return null;
    }

    /**
     * A null ad, from a provider that does not make this type, passes through unchanged.
     */
    private <T extends AdBase> T setUp(T ad, AdProvider provider) {
        if (ad != null) {
            ad.setLogger(logger);
            ad.setAppId(provider.getAppId());
        }
        return ad;
    }

    public BannerAd createBannerAd(Context context, String unitId, String adName, String version) {
        AdProvider provider = findProvider(adName, null, "banner");
        return provider == null ? null : setUp(provider.createBannerAd(context, unitId, "banner"), provider);
    }

    public AdBase createFloatAd(String unitId, String adName, String version) {
        AdProvider provider = findProvider(adName, null, "float_button");
        return provider == null ? null : setUp(provider.createDefaultAd(unitId, "float_button"), provider);
    }

    public SplashAd createSplashAd(Activity activity, String unitId, String adName, String version) {
        AdProvider provider = findProvider(adName, null, "splash");
        return provider == null ? null : setUp(provider.createSplashAd(activity, unitId, "splash"), provider);
    }

    public InterstitialAd createInterstitialAd(Activity activity, String unitId, String adName, String version) {
        AdProvider provider = findProvider(adName, null, "interstitial");
        return provider == null ? null : setUp(provider.createInterstitialAd(activity, unitId, "interstitial"), provider);
    }

    public RewardAd createRewardAd(Context context, String unitId, String adName, String version) {
        AdProvider provider = findProvider(adName, null, "reward");
        return provider == null ? null : setUp(provider.createRewardAd(context, unitId, "reward"), provider);
    }

    /**
     * Same as createNativeAd; adType serves both to match the provider's unit and to create the
     * ad.
     */
    public NativeAd createListNativeAd(Context context, String unitId, String adName, String adType) {
        return createNativeAd(context, unitId, adName, adType);
    }

    public NativeAd createNativeAd(Context context, String unitId, String adName, String adType) {
        AdProvider provider = findProvider(adName, null, adType);
        return provider == null ? null : setUp(provider.createNativeAd(context, unitId, adType), provider);
    }

    public FeedAd createFeedAd(Context context, String unitId, String adName) {
        // Feed ads are matched against "native_small" units but created without a type.
        AdProvider provider = findProvider(adName, null, "native_small");
        return provider == null ? null : setUp(provider.createFeedAd(context, unitId), provider);
    }
}
