/*
 * Shared base for the ad kinds: it holds the slot's ids, an AdSlotInfo, a list of AdCallback
 * listeners, a logger and an event listener. Subclasses call the dispatch methods to pass loaded,
 * error and click notices to every registered callback, and the report methods to send a compact
 * event code built from network, placement and type. dispatchLoaded notifies only once until
 * attach or setLoaded(false) clears the loaded flag. A static map shared by all instances caches
 * the short forms used in event codes.
 */
package com.lordavia.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdEventCallback;
import com.lordavia.ad.config.AdNetworks;
import com.lordavia.ad.config.AdPlacements;
import com.lordavia.ad.config.AdSlotInfo;
import com.lordavia.ad.config.AdTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AdBase implements AdMarker, AdLifecycle {

    public static final String KEY_GENDER = "gender";
    public static final String KEY_YEAR_OF_BIRTH = "yob";
    public static final String KEY_APP_KEYWORDS = "app_keywords";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_USER_KEYWORDS = "user_keywords";

    /**
     * Created lazily by the slot setters below; the matching getters return null until one of
     * those setters has run.
     */
    protected AdSlotInfo adInfo;
    /**
     * Created by the first addCallback and null until then, which is why every dispatch method
     * checks it first.
     */
    protected List<AdCallback> callbacks;
    private String slotId;
    private String appId;
    private String unitId;
    /**
     * Receives a log line from each dispatch method and from each successfully built event code;
     * it is called without a null check, so it must be set before any of those run.
     */
    private com.lordavia.ad.listener.AdCallback logger;
    private AdEventCallback eventListener;
    /**
     * Guards dispatchLoaded so callbacks hear onAdLoaded once per load; AdBase.attach and
     * setLoaded(false) reset it.
     */
    private boolean loaded = false;
    private boolean hidden = false;
    private String tag = null;

    /**
     * Null callbacks are ignored, but duplicates are kept, so a callback added twice is notified
     * twice.
     */
    public void addCallback(AdCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        // Clears the loaded flag so the next dispatchLoaded notifies callbacks again; subclasses
        // that override attach without calling super skip this reset.
        setLoaded(false);
    }

    protected void onInit() {

    }

    @Override
    public void detach(ViewGroup viewGroup) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getNetwork() {
        return adInfo == null ? null : adInfo.getNetwork();
    }

    public String getPlacement() {
        return adInfo == null ? null : adInfo.getPlacement();
    }

    /**
     * Each slot setter creates the AdSlotInfo on first use, so they can be called in any order and
     * each keeps the values set before it.
     */
    public void setPlacement(String placement) {
        if (adInfo == null) {
            adInfo = new AdSlotInfo();
        }
        adInfo.setPlacement(placement);
    }

    public void setAdType(String adType) {
        if (adInfo == null) {
            adInfo = new AdSlotInfo();
        }
        adInfo.setAdType(adType);
    }

    public void setExtra(String extra) {
        if (adInfo == null) {
            adInfo = new AdSlotInfo();
        }
        adInfo.setExtra(extra);
    }

    protected com.lordavia.ad.listener.AdCallback getLogger() {
        return logger;
    }

    public boolean isHidden() {
        return hidden;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded(){
        return loaded;
    }

    /**
     * Logs first, then calls onAdClicked on each non-null callback; the catch sits outside the
     * loop, so one callback throwing skips the rest and the exception is only printed.
     */
    protected void dispatchClicked(){
        getLogger().onEvent("AdClicked", "onAdCallbackClicked");

        if (callbacks != null) {
            try {
                for (AdCallback callback : this.callbacks) {
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as dispatchClicked; it leaves the loaded flag alone, so a later dispatchLoaded
     * still notifies.
     */
    protected void dispatchError(String errorMessage){
        getLogger().onEvent("AdCallback", "onAdCallbackError:" + errorMessage);

        if (callbacks != null) {
            try {
                for (AdCallback callback : this.callbacks) {
                    if (callback != null) {
                        callback.onAdError(errorMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies only on the first call after a reset: two loaded events with no attach in between
     * give each callback one onAdLoaded. The flag is set before the callbacks run, so a callback
     * that dispatches again is ignored.
     */
    protected void dispatchLoaded(){
        if(!isLoaded()){
            setLoaded(true);
            getLogger().onEvent("AdCallback", "onAdCallbackLoaded");

            if (callbacks != null) {
                try {
                    for (AdCallback callback : this.callbacks) {
                        if (callback != null) {
                            callback.onAdLoaded();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each report method builds a code only when an event listener is set, and passes the result
     * on even when buildEventCode returned null.
     */
    protected void reportClick() {
        if (eventListener != null) {
            String eventCode = buildEventCode(adInfo, "ck");
            eventListener.onEvent(eventCode);
        }
    }

    protected void reportClickError() {
        if (eventListener != null) {
            String eventCode = buildEventCode(adInfo, "c_err");
            eventListener.onEvent(eventCode);
        }
    }

    protected void reportImpression() {
        if (eventListener != null) {
            String eventCode = buildEventCode(adInfo, "imp");
            eventListener.onEvent(eventCode);
        }
    }

    protected void reportLoad() {
        if (eventListener != null) {
            String eventCode = buildEventCode(adInfo, "ld");
            eventListener.onEvent(eventCode);
        }
    }

    protected void reportRequest() {
        if (eventListener != null) {
            String eventCode = buildEventCode(adInfo, "req");
            eventListener.onEvent(eventCode);
        }
    }

    /**
     * Keeps the list object itself, so later addCallback calls reuse it instead of creating a new
     * one.
     */
    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    public String getSlotId() {
        return slotId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 清除所有回调
     */
    @Override
    public void destroy() {
        // Only the callbacks are dropped; the logger, event listener, slot data and loaded flag
        // stay as they were.
        clearCallbacks();
    }

    public String getTag() {
        return tag;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    public void setNetwork(String network) {
        if (adInfo == null) {
            adInfo = new AdSlotInfo();
        }
        adInfo.setNetwork(network);
    }

    /**
     * Walks getBaseContext through nested ContextWrapper layers and returns the first Activity
     * met; it returns null as soon as a context is not a ContextWrapper, which includes a null
     * context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public String getAdType() {
        return adInfo == null ? null : adInfo.getAdType();
    }

    public String getExtra() {
        return adInfo == null ? null : adInfo.getExtra();
    }

    public AdEventCallback getEventListener() {
        return eventListener;
    }

    public void setLogger(com.lordavia.ad.listener.AdCallback logger) {
        this.logger = logger;
    }

    public void setEventListener(AdEventCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Static, so all ads share it; keys are prefixed "a", "p" or "t" so a network, placement and
     * type with the same text do not collide. Values with no short form are stored as null.
     */
    private static HashMap<String, String> codeCache;

    /**
     * Returns null if network, type or placement is empty, or if any of them has no short form;
     * otherwise the code is network_position_type_ad_event.
     */
    private String buildEventCode(AdSlotInfo adSlotInfo, String event) {
        String result = null;

        String adNetwork = adSlotInfo.getNetwork();
        String adType = adSlotInfo.getAdType();
        String adPosition = adSlotInfo.getPlacement();

        if (TextUtils.isEmpty(adNetwork) || TextUtils.isEmpty(adType) || TextUtils.isEmpty(adPosition)) {
            return result;
        }

        if (codeCache == null) {
            codeCache = new HashMap<>();
        }

        String network = null;
        // Tests containsKey rather than get, so a cached null for an unknown network counts as a
        // hit and the if-chain is not run again.
        if (!codeCache.containsKey("a" + adNetwork)) {
            if (AdNetworks.XIAOMI.equals(adNetwork)) {
                network = "xm";
            } else if (AdNetworks.OPPO.equals(adNetwork)) {
                network = "op";
            } else if (AdNetworks.GDT.equals(adNetwork)) {
                network = "gdt";
            } else if (AdNetworks.ADMOB.equals(adNetwork)) {
                network = "adm";
            } else if (AdNetworks.FACEBOOK.equals(adNetwork)) {
                network = "fb";
            } else if (AdNetworks.BAIDU.equals(adNetwork)) {
                network = "bd";
            } else if (AdNetworks.ADHUB.equals(adNetwork)) {
                network = "adh";
            }
            codeCache.put("a" + adNetwork, network);
        } else {
            network = codeCache.get("a" + adNetwork);
        }

        String position = null;
        if (!codeCache.containsKey("p" + adPosition)) {
            if (AdPlacements.SPLASH.equals(adPosition)) {
                position = "sp";
            } else if (AdPlacements.EXIT_MENU.equals(adPosition)) {
                position = "em";
            } else if (AdPlacements.MAIN_BANNER.equals(adPosition)) {
                position = "mb";
            } else if (AdPlacements.SETTING_PAGE.equals(adPosition)) {
                position = "st";
            } else if (AdPlacements.INTERSTITIAL.equals(adPosition)) {
                position = "in";
            } else if (AdPlacements.ITEM_LIST.equals(adPosition)) {
                position = "lst";
            } else if (AdPlacements.REWARD.equals(adPosition)) {
                position = "re";
            }
            codeCache.put("p" + adPosition, position);
        } else {
            position = codeCache.get("p" + adPosition);
        }

        String type = null;
        if (!codeCache.containsKey("t" + adType)) {
            if (AdTypes.INTERSTITIAL.equals(adType)) {
                type = "i";
            } else if (AdTypes.BANNER.equals(adType)) {
                type = "b";
            } else if (adType.startsWith("native")) {
                type = "n";
            } else if (AdTypes.SPLASH.equals(adType)) {
                type = "s";
            } else if (AdTypes.REWARD.equals(adType)) {
                type = "r";
            }
            codeCache.put("t" + adType, type);
        } else {
            type = codeCache.get("t" + adType);
        }

        // Worked example: network short form op, placement main_banner (mb), type banner (b) and
        // event ck give "op_mb_b_ad_ck", which is also logged under "EventLogger".
        if (network != null && position != null && type != null) {
            result = network + "_" + position + "_" + type + "_ad_" + event;
            getLogger().onEvent("EventLogger", result);
        }

        return result;
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

}
