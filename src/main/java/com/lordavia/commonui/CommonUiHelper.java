/*
 * Holds state shared by the common screens and small helpers around them: a dialog flag, a click
 * timer, the discount cache key, the feedback entry and ad hooks for entering and leaving. The
 * click timer and the dialog flag are static, so every screen and caller shares them.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.feedback.FeedbackActivity;

/**
 * Shared state and helpers of the common screens.
 */
public class CommonUiHelper {
    /** Set while one of the tip dialogs is up, so only one shows at a time. */
    public static boolean dialogShowing = false;
    private static final CommonUiHelper INSTANCE = new CommonUiHelper();
    private static long lastClickTime;

    public static CommonUiHelper getInstance() {
        return INSTANCE;
    }

    /** Cache key of the signed-in user's discount. */
    public static String getDiscountKey() {
        User2 user = AccountManager.getInstance().getUser();
        // Signed out maps to id 0, giving KEY_DISCOUNT_0; user 42 gives KEY_DISCOUNT_42.
        return "KEY_DISCOUNT_" + (user == null ? 0 : user.getId());
    }

    /** True for a click within 500 ms of the previous one. */
    public static boolean isFastClick(Context context) {
        // elapsedRealtime keeps counting across wall-clock changes, so changing the clock can't
        // make a click look fast.
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast. Clicks at 1000 and 1300 ms make the second one fast;
        // clicks at 1000 and 1600 ms don't.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        // Updated even for fast clicks, so steady taps 400 ms apart all stay fast.
        lastClickTime = now;
        return fast;
    }

    public static void startFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    /** Leaving a screen through an exit entry: no exit ad is configured for it, so leaving goes on at once. */
    public void showAdBeforeExit(Context context, String entry, ExitCallback callback) {
        // callback must not be null, since it is called without a check.
        callback.onConfirm();
    }

    /** Entering through an entry: the ad its strategy names in the ad config, if shown, goes over the screen. */
    public void showEntryAd(Activity activity, String entry, ExitCallback callback) {
        AdStrategy strategy = AdManager.getInstance().getStrategy(entry);
        if (strategy != null && strategy.isShow()) {
            // The ad is attached to the activity's content view, on top of its layout.
            AdLoader.create(strategy).attach((ViewGroup) activity.findViewById(android.R.id.content));
        }
        // Confirmed right away, whether or not an ad was attached.
        if (callback != null) callback.onConfirm();
    }

    /** The app's settings, e.g. whether the short-drama feature is open. */
    public com.lordavia.core.config.AppHolder getAppConfig() {
        return com.lordavia.core.config.AppHolder.getInstance();
    }

    public interface ExitCallback {
        void onShow();

        void onConfirm();
    }
}
