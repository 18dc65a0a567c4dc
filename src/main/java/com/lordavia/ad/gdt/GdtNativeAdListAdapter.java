/*
 * Serves GDT native express ads to a feed list. render requests a batch of at most 10 views, and
 * onADLoaded replaces the previous batch. show maps a list position to one view in that batch and
 * attaches it to the row's container. onADClosed records the closed view's position so that show
 * skips it later. adViews, viewPositions and closedPositions are shared by these callbacks, so
 * render must have loaded a batch before show displays anything.
 */
package com.lordavia.ad.gdt;

import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.util.DisplayUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 腾讯广点通 native 广告
 */
public class GdtNativeAdListAdapter extends FeedAd implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "GDTNativeAdListAdapter";

    private NativeExpressAD nativeExpressAd;
    private List<NativeExpressADView> adViews;
    private ADSize adSize;
    /**
     * The last list position each view was shown at, used by onADClosed to find which position to
     * hide.
     */
    private HashMap<NativeExpressADView, Integer> viewPositions = new HashMap<>();
    private int adCount = 0;//请求的数量，实际数量可能会小于此数
    private int pendingCount = 0;
    private int exposureIndex = 0;
    private int clickIndex = 0;
    /**
     * Kept across reloads, because onADLoaded clears only viewPositions.
     */
    private Set<Integer> closedPositions = new HashSet<>();

    public GdtNativeAdListAdapter(Context context, String unitId) {
        super(context, unitId);
        setNetwork("gdt");
    }

    @Override
    public void show(final ViewGroup container, int pos) {
        if (adViews == null || adViews.size() == 0) {
            return;
        }
        // The smaller of the delivered and requested counts; the SDK may return fewer views than
        // were asked for.
        int showCount = adViews.size() <= adCount ? adViews.size() : adCount;
        // With getMaxCount 5, position 12 gives 12/5 = 2.4, truncated to index 2.
        int index = (int) ((float) pos / getMaxCount()); // 求出实际要展示第几条广告
        if (closedPositions.contains(pos)) { // 此位置广告已关闭，不再显示
            return;
        }
        if (index < showCount) {
            final NativeExpressADView adView = adViews.get(index);

            // The view is already in this container, so it is neither re-added nor rendered again.
            if (container.getChildCount() > 0 && container.getChildAt(0) == adView) {
                return;
            }
            // A view already attached to another container is not moved; only its recorded
            // position is updated below.
            if (adView.getParent() == null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(adView);
                adView.render();
            }
            // Recorded even when the view stayed in another parent, so a later close hides this
            // latest position.
            viewPositions.put(adView, pos);
        }

    }

    @Override
    public void render(ViewGroup container, int maxCount) {
        if (maxCount <= 0) {
            return;
        }
        // When the SDK is not initialized, loaded is reported without a request, so show still
        // sees adViews null or the previous batch.
        if (!isInitialized()) {
            dispatchLoaded();// 未初始化
            return;
        }
        if (isLoading()) {
            return;
        }

        // maxCount 15 gives adCount 10; maxCount 3 gives 3.
        this.adCount = maxCount <= 10 ? maxCount : 10; // 每次最多请求10条
        ADSize size = buildAdSize(context);
        // buildAdSize also sets the ad type for big and middle sizes, before the request is made.
        nativeExpressAd = new NativeExpressAD(context, size, getSlotId(), placementId, this);
        nativeExpressAd.loadAD(adCount);
        // isLoading blocks further render calls until onNoAD or onADLoaded calls stopLoading.
        startLoading();

        for (int index = 0; index < adCount; index++) {
        }
    }

    private boolean isInitialized() {
        return GDTADManager.getInstance().isInitialized();
    }

    protected void setAdHeight(ViewGroup adContainer) {
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        // The dp height from buildAdSize is converted to pixels; SIZE_MIDDLE gives 260dp.
        params.height = DisplayUtils.dpToPx(adContainer.getContext(), buildAdSize(context).getHeight());
        adContainer.setLayoutParams(params);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adViews != null) {
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
            // After clearing, show returns early until a new batch loads.
            adViews.clear();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        stopLoading();
        getLogger().onMessage(TAG, String.format(Locale.US, "%s code:%d, msg:%s", getNetwork(), adError.getErrorCode(), adError.getErrorMsg()));
        for (int index = 0; index < adCount; index++) {
            if (adError.getErrorCode() != 3001) {
                adError.getErrorCode();
            }
        }
        dispatchError(adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        stopLoading();
        // The previous batch and its positions are released before the new one replaces it.
        if (adViews != null) {
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
        }
        viewPositions.clear();
        adViews = adList;
        if (adViews != null) {
            for (int index = 0; index < adViews.size(); index++) {
            }
        }
        dispatchLoaded();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // A close is recorded only for a view that is still attached; all children of its parent
        // are removed, not just this view.
        if (adView.getParent() != null) {
            if (viewPositions.get(adView) != null) {
                Integer position = viewPositions.get(adView);
                closedPositions.add(position);//记录已关闭的位置
            }
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
    }

    @Override
    protected void reportClick() {
        // The counters stop at the batch size once a batch exists; while adViews is null they keep
        // counting.
        if (adViews != null && clickIndex >= adViews.size()) {
            return;
        }
        clickIndex++;
    }

    @Override
    protected void reportImpression() {
        if (adViews != null && exposureIndex >= adViews.size()) {
            return;
        }
        exposureIndex++;
    }

    /**
     * Width is 320. sizeType 1 gives 300x340, 3 gives 300x260, anything else 320x100.
     */
    protected ADSize buildAdSize(Context context) {
        int width = 320;
        int height = 100;
        // Each sized branch also sets the ad type, so calling buildAdSize changes it; the default
        // 320x100 case leaves the type as it was.
        if (sizeType == SIZE_BIG) {
            height = 340;
            setAdType("native_big");
            width = 300;
        } else if (sizeType == SIZE_MIDDLE) {
            height = 260;
            setAdType("native_middle");
            width = 300;
        }
        return new ADSize(width, height);
    }
}
