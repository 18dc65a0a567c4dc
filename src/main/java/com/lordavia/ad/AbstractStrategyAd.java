/*
 * Drives one ad position from an AdStrategy: it walks the strategy's list of AdDisplay entries and
 * keeps those whose channel and country rules match the device. For a kept entry it builds or
 * reuses an AdBase through AdManager and shows it in a container. attach, detach, showNative and
 * showFloat all go through bindContainer, which destroys the previous ad, asks the subclass's
 * pickIndex for a start index and lets selectDisplay scan from there. The chosen ad reports back
 * to this object as its AdCallback, and onAdError then steps currentIndex and attaches again to
 * the remembered container, within the strategy's retry budget.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lordavia.ad.config2.AdUnitGroup;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.AdCallback;
import com.lordavia.ad.loader.AdLifecycle;
import com.lordavia.ad.loader.AdProvider;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.CachedAd;
import com.lordavia.ad.loader.DefaultAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.strategy.AdDisplay;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdUnit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 使用广告策略自动管理广告
 *
 */

public abstract class AbstractStrategyAd extends AdLoader implements AdLifecycle, AdCallback {
    public static final String LOG_TAG = "StrategyAd";
    /**
     * Weak so this object does not keep a view alive; onAdError reads it to re-attach after a
     * failure, and skips retrying once the view has been collected.
     */
    private WeakReference<ViewGroup> containerRef;
    protected AdStrategy strategy;                  // 广告策略
    private boolean fullWidth;
    private boolean listLayout = false;         // 是否用于列表界面
    /**
     * Doubles as a cache: loadAd returns an entry from here when network and type match,
     * bindContainer removes the ad it destroys, and destroy empties it.
     */
    protected List<AdBase> adList;         // 引用过的广告
    private AdBase currentAd;         // 当前广告
    /**
     * Used as the modulus when onAdError steps to the next entry, and as a retry cap when the
     * strategy allows zero retries; it stays 0 when the strategy has no display list.
     */
    protected int adCount = 0;              // 广告位个数
    /**
     * Position in the display list of the entry that last produced an ad; selectDisplay writes it
     * and onAdError advances it.
     */
    private int currentIndex = 0;           // 当前广告索引
    private StrategyListener listener;      // 监听器
    private Class adClass;                  // 开屏广告的目标class
    /**
     * Counts retries started by onAdError; nothing in this class resets it, so the budget covers
     * this object's whole life.
     */
    protected int retryCount = 0;   // 重试的次数

    public AbstractStrategyAd(AdStrategy adStrategy) {
        strategy = adStrategy;
        // A position name containing "list" makes native entries become list-native or feed ads in
        // loadAd.
        listLayout = strategy.getAdPosition().contains("list");
        if (adStrategy.getDisplay() != null) adCount = adStrategy.getDisplay().size();
        adList = new ArrayList<>();
    }

    /**
     * 加载广告
     */
    private void loadAd(Context context, AdDisplay adDisplay) {
        //检查是否已经存在，避免重复创建
        for (AdBase adBase : adList) {
            // An ad is reused when its network equals the entry's name and its type equals the
            // entry's type; reuse skips the provider lookup and the placement setup below.
            if (adBase.getNetwork().equals(adDisplay.getAdName()) && adBase.getAdType().equals(adDisplay.getAdType())) {
                currentAd = adBase;
                return;
            }
        }

        // 不存在，则新建
        String adName = adDisplay.getAdName();
        String adType = adDisplay.getAdType();
        String version = adDisplay.getVersion();
        AdBase adBase = null;

        // With no provider the code falls through to the end and sets currentAd to null.
        AdProvider provider = AdManager.getInstance().findProvider(adName, adDisplay.getUnitName(), adType);
        boolean listNative = false;
        if (provider != null) {
            // The entry's name is overwritten with the provider's app id, so later lookups in
            // adList compare against that id, while the factories below still get the configured
            // name held in adName.
            if (!adName.equals(provider.getAppId())) adDisplay.setAdName(provider.getAppId());
            AdUnitGroup adUnitGroup = provider.getConfig();
            String unitId = adDisplay.getUnitId();
            // The provider's config is consulted only when the entry has no unit id; then the
            // unit's version and list-native flag replace the entry's values. An entry with its
            // own unit id keeps its version and never gets listNative.
            if (TextUtils.isEmpty(unitId)) {
                AdUnit adUnit = adUnitGroup.findUnit(adDisplay.getUnitName(), adDisplay.getAdType());
                if (adUnit != null) {
                    unitId = adUnit.getUnitId();
                    version = adUnit.getVersion();
                    listNative = adUnit.isListNative();
                }
            }
            // No unit id from either source: return without touching currentAd, which
            // bindContainer has already cleared, so selectDisplay moves on to the next entry.
            if (TextUtils.isEmpty(unitId)) return;
            // Exact type names pick the factory; any type containing "native" takes the last
            // branch, and an unknown type leaves adBase null.
            if ("banner".equals(adType)) {
                adBase = AdManager.getInstance().createBannerAd(context, unitId, adName, version);
            } else if ("float_button".equals(adType)) {
                adBase = AdManager.getInstance().createFloatAd(unitId, adName, version);
            } else if ("splash".equals(adType)) {
                // Splash and interstitial ads are built on the Activity behind the context, the
                // other types on the context itself.
                Activity activity = AdBase.getActivity(context);
                adBase = AdManager.getInstance().createSplashAd(activity, unitId, adName, version);
            } else if ("interstitial".equals(adType)) {
                Activity activity = AdBase.getActivity(context);
                adBase = AdManager.getInstance().createInterstitialAd(activity, unitId, adName, version);
            } else if ("reward".equals(adType)) {
                adBase = AdManager.getInstance().createRewardAd(context, unitId, adName, version);
            } else if (adType.contains("native")) {
                CachedAd ad;
                // In a list position a unit flagged list-native gets a list native ad; otherwise
                // it gets a feed ad whose count cap comes from AdManager when that cap is nonzero,
                // and whose auto-refresh follows the entry's top-most flag.
                if (listLayout) {
                    if (listNative) {
                        ad = AdManager.getInstance().createListNativeAd(context, unitId, adName, adType);
                    } else {
                        FeedAd feedAd = AdManager.getInstance().createFeedAd(context, unitId, adName);
                        ad = feedAd;
                        int max = AdManager.getInstance().getMaxFeedCount();
                        if (max != 0) feedAd.setMaxCount(max);
                        feedAd.setAutoRefresh(adDisplay.isUseTopMost());
                    }

                } else {
                    ad = AdManager.getInstance().createNativeAd(context, unitId, adName, adType);
                }
                adBase = ad;
                // The native type string also sets the ad's size.
                ad.setSizeByName(adType);
            }

            if (adBase != null) {
                adBase.setAdType(adType);
            }

        }

        // 设置广告播放位置
        if (adBase != null) {
            // Only newly built ads get the placement and join adList; reused ones returned
            // earlier.
            adBase.setPlacement(strategy.getAdPosition());
            adList.add(adBase);
        }

        // Null here when there was no provider or no branch matched the type.
        currentAd = adBase;
    }

    /**
     * 绑定容器，销毁上次的广告并选出新的广告
     */
    private void bindContainer(ViewGroup containerView) {
        // A null container changes nothing: the current ad stays and no selection runs.
        if (containerView == null) return;
        containerRef = new WeakReference<>(containerView);
        // 回收掉上次的广告
        if (getCurrentAd() != null) {
            // Callbacks are cleared first so the ad being torn down no longer reports to this
            // object.
            getCurrentAd().clearCallbacks();
            getCurrentAd().pause();
            getCurrentAd().destroy();
            if (adList!=null){
                adList.remove(getCurrentAd());
            }
            // The destroyed ad is no longer current: a selection that produces no ad leaves none.
            currentAd = null;
        }

        // pickIndex is the only subclass hook; selectDisplay treats its result as the starting
        // point of its scan.
        int index = pickIndex();
        selectDisplay(containerView.getContext(), index);
        if (getCurrentAd() != null) {
            // Registering this object routes the new ad's errors to onAdError, which drives
            // retries.
            getCurrentAd().addCallback(this);
        }
    }



    @Override
    public void detach(ViewGroup containerView) {
        // Like attach it rebinds first, so the previous ad is destroyed and the newly selected ad
        // receives the detach call.
        bindContainer(containerView);
        if (getCurrentAd() != null) {
            getCurrentAd().detach(containerView);
        }
    }

    /**
     * 返回当前的信息流广告
     */
    @Deprecated
    public FeedAd showNative(ViewGroup containerView) {
        // Returns null when no ad was selected or the selected one is not a FeedAd.
        bindContainer(containerView);
        if (getCurrentAd() != null) {
            if (getCurrentAd() instanceof FeedAd) {
                return (FeedAd) getCurrentAd();
            }
        }

        return null;
    }

    public AdBase getCurrentAd() {
        return currentAd;
    }

    @Override
    public void destroy() {
        // Destroys every cached ad, not just the current one, so loadAd must build fresh ads
        // afterwards.
        if (adList != null) {
            for (AdBase adBase : adList) {
                if (adBase == null) continue;
                adBase.destroy();
                adBase.clearCallbacks();
            }
            adList.clear();
            currentAd = null;
        }
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    @Override
    public void pause() {
        if (getCurrentAd() != null) {
            getCurrentAd().pause();
        }
    }

    @Override
    public void resume() {
        if (getCurrentAd() != null) {
            getCurrentAd().resume();
        }
    }

    public DefaultAd showFloat(ViewGroup containerView) {
        // Returns null when no ad was selected or the selected one is not a DefaultAd.
        bindContainer(containerView);
        if (getCurrentAd() != null) {
            if (getCurrentAd() instanceof DefaultAd) {
                return (DefaultAd) getCurrentAd();
            }
        }
        return null;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(String msg) {
        // 出错则显示下一条广告
        if (getStrategy().getRetryTimes() == 0 && retryCount > adCount) return;
        if (retryCount > getStrategy().getRetryTimes()) return;

        if (getStrategy().canRetry()
                && containerRef != null
                && containerRef.get() != null) {
            // Stepping currentIndex modulo adCount lets a pickIndex that returns it start from the
            // next entry, e.g. index 2 of 3 wraps to 0; attach then rebinds the remembered
            // container.
            retryCount++;
            currentIndex = (currentIndex + 1) % adCount;
            attach(containerRef.get());
        }
        // Logged on every error, whether or not a retry started.
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "strategy adPosition:%s, retryTimes:%d", getStrategy().getAdPosition(), retryCount));
    }

    protected int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onAdClicked() {

    }


    /**
     * 判断渠道或国家是否满足配置
     *
     * @param criteria 配置字符串
     * @param value    转换为小写后的实际值
     * @return 是否满足
     */
    private boolean matchesRule(String criteria, String value) {
        // Empty criteria accept everything, and an actual value of "*", or none (no channel set),
        // is accepted by any criteria.
        if (TextUtils.isEmpty(criteria)) return true;
        if (value == null || value.equals("*")) return true; //如果实际值是*，无论什么都满足
        // Rules are substring tests: "@" lists accepted values and "!" lists excluded ones. For
        // value "cn", "@cn,us" and "!us" both match, "!cn" does not, and a criteria string without
        // either prefix never matches.
        if (criteria.startsWith("@") && criteria.contains(value)) {
            return true;
        }
        if (criteria.startsWith("!") && !criteria.contains(value)) {
            return true;
        }
        return false;
    }

    /**
     * 选择符合本地化的广告
     */
    protected void selectDisplay(Context context, int index) {
        int count = 0; // 统计尝试的数量，不能超过广告配置的数量

        //简要设定策略，首先在所有的广告中找出一个匹配当前渠道和国家的广告
        String channel = AdManager.getInstance().getChannel();
        if (channel != null)
            channel = channel.toLowerCase(); //转换为小写统一判断。
        String country = Locale.getDefault().getCountry();
        if (country != null)
            country = country.toLowerCase(); //转换为小写统一判断。
        List<AdDisplay> adDisplayList = getStrategy().getDisplay();
        // Scans from index and wraps around, trying each entry at most once: with three entries
        // and index 2 the order is 2, 0, 1. An index at or past the list size, or a missing list,
        // skips the scan entirely.
        while (adDisplayList != null && index < adDisplayList.size() && count < adDisplayList.size()) {
            count++; //计数++
            AdDisplay adDisplay = adDisplayList.get(index);
            // A null entry is skipped; an entry without a channel or country has no restriction on
            // it.
            boolean suit = adDisplay != null;
            if (suit && adDisplay.getChannel() != null) { //如果channel不为null，那么需要满足渠道要求
                suit = matchesRule(adDisplay.getChannel(), channel);
            }
            if (suit && adDisplay.getCountry() != null) { //如果country不为null，那么需要满足国家要求
                suit = matchesRule(adDisplay.getCountry(), country);
            }
            if (suit) {
                loadAd(context, adDisplay);
                if (getCurrentAd() != null) { // 加载成功则记录当前索引
                    // Recording the index lets onAdError step on from the entry that actually
                    // loaded.
                    currentIndex = index;
                    Log.d(LOG_TAG,
                            String.format(Locale.getDefault(), "active spaceAd adName:%s adtype:%s  unitName:%s",
                                    adDisplay.getAdName(),
                                    adDisplay.getAdType(),
                                    adDisplay.getUnitName()
                            ));
                    if (listener != null) {
                        listener.onAdReady(getCurrentAd());
                    }
                    break;
                }
            }
            index = (index + 1) % adDisplayList.size(); //移动到下一个
        }
        // onFinished fires when no entry produced an ad, including when the scan never ran.
        if (getCurrentAd() == null) {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    @Override
    public void setListener(StrategyListener listener) {
        this.listener = listener;
    }

    protected abstract int pickIndex();

    @Override
    public void attach(ViewGroup view) {
        bindContainer(view);
        // 显示广告
        if (getCurrentAd() != null) {
            // 原生广告高度自适应
            if (getCurrentAd().getAdType().contains("native")) {
                // Native ads get a wrap-content container height so the container sizes to the ad.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
            // The full-width flag is passed on as the ad's hidden flag; TuiaBannerAd reads that
            // flag to wire a close button.
            getCurrentAd().setHidden(fullWidth);
            // Splash ads get the class set through setAdClass before they attach.
            if (getCurrentAd() instanceof SplashAd) {
                ((SplashAd) getCurrentAd()).setTargetClass(adClass);
            }
            getCurrentAd().attach(view);
        }
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setAdClass(Class targetClass) {
        this.adClass = targetClass;
    }

    /**
     * onAdReady is called by selectDisplay with the ad it picked, onFinished when a selection ends
     * with no ad.
     */
    public interface StrategyListener {
        void onFinished();

        void onAdReady(AdBase adBase);
    }

    public static class NoOpStrategyListener implements StrategyListener {

        @Override
        public void onFinished() {

        }

        @Override
        public void onAdReady(AdBase adBase) {

        }
    }
}
