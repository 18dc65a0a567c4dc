/*
 * Gives the library's screens shared behaviour on top of AdBaseActivity: flags that mark finishing
 * and destruction, title setup that adapts to whatever title views the layout has, a sign-in gate,
 * and a permission request that shows reasons after a lasting refusal. Titles fall back in order:
 * action bar, then the layout's title bar, then the window title.
 */
package com.lordavia.commonui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonui.dialog.PermissionTipDialog;
import com.lordavia.core.component.AdBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the common screens: title helpers, login check and permission requests with a reason.
 */
public class CommonBaseActivity extends AdBaseActivity {
    /**
     * Becomes true at the start of onDestroy, so late callbacks can check it before touching
     * views.
     */
    public boolean destroyed = false;
    /**
     * Becomes true as soon as finish is called, before the activity is actually destroyed.
     */
    public boolean closing = false;

    /** True when signed in; otherwise opens the sign-in screen and returns false. */
    public static boolean checkLogin(Context context) {
        if (AccountManager.getInstance().isLogin()) return true;
        AccountManager.getInstance().login(context);
        return false;
    }

    public static boolean isActivityAlive(Activity activity) {
        // Null, finishing and destroyed all count as not alive, for example when a late callback
        // wants to show a dialog.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void finish() {
        closing = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /** Sets the text of the layout's title view (id title), else the window title. */
    public void setTitleText(@StringRes int resId) {
        // The layout's title view is used only when it is a TextView; a missing view or any other
        // type falls back to the window title.
        View title = findViewById(R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setText(resId);
        } else {
            setTitle(resId);
        }
    }

    /** Title in the layout's title bar, whose back view closes the screen. */
    public void setTitleBar(@StringRes int resId) {
        setTitleText(resId);
        View back = findViewById(R.id.back);
        // Without a back view, the title is still set and nothing else changes.
        if (back != null) back.setOnClickListener(v -> finish());
    }

    /** Title on the action bar, with its up arrow. */
    public void setToolbarTitle(@StringRes int resId) {
        ActionBar bar = getSupportActionBar();
        // A screen without an action bar gets the layout title bar instead.
        if (bar != null) {
            bar.setTitle(resId);
            bar.setDisplayHomeAsUpEnabled(true);
        } else {
            setTitleBar(resId);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true after finish tells the system the up press was handled.
        finish();
        return true;
    }

    public String loadString(@StringRes int resId) {
        return getString(resId);
    }

    /**
     * Asks for the permissions (keys) not yet granted, first telling their reasons (values) in a
     * tip; a refusal while the system will not ask again shows the tip that leads to settings
     * unless skipTip is set.
     */
    public void checkPermissions(int requestCode, Map<String, String> permissions, PermissionCallback callback, boolean skipTip) {
        String[] names = permissions.keySet().toArray(new String[0]);
        // The overload receives only the names; the reasons stay in the map and are looked up by
        // name in the callback.
        checkPermissions(requestCode, names, (code, granted, notGranted, all) -> {
            if (!all && !skipTip) {
                List<String> reasons = new ArrayList<>();
                for (String p : notGranted) {
                    // After a refusal, a false rationale means the system will not ask again, so
                    // only those permissions get a reason. If camera and microphone are both
                    // refused but only the microphone is blocked, the tip lists just the
                    // microphone's reason.
                    if (!shouldShowRequestPermissionRationale(p)) reasons.add(permissions.get(p));
                }
                // The tip needs a live activity to show on; the reasons are joined with line
                // breaks as HTML.
                if (!reasons.isEmpty() && isActivityAlive(this)) {
                    PermissionTipDialog dialog = new PermissionTipDialog(this);
                    dialog.setDescription(Html.fromHtml(android.text.TextUtils.join("<br/>", reasons)));
                    dialog.show();
                }
            }
            // The caller's callback runs after any tip in every case, and it may be null.
            if (callback != null) callback.onResult(code, granted, notGranted, all);
        });
    }
}
