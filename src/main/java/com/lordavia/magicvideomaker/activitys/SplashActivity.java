/*
 * Runs the launch screen. Once the privacy agreement is accepted, it waits for the ad
 * configuration, requests any missing permissions, then shows a splash ad or falls back to a timed
 * jump to MainActivity. One Handler carries every timer: the delayed launch, the ad timeout, the
 * wait after an ad is shown, and the thread-interrupt exit. The cancel helpers remove these timers
 * by Runnable identity, so each must be posted through its field instance. navigateToMain is the
 * single exit, and the launched and waitingForAdClick flags make repeated calls from timers, ad
 * callbacks and lifecycle methods harmless. When started with ACTION_RESUME_SPLASH_SHOW it reads a
 * second ad strategy and finishes without starting MainActivity.
 */
package com.lordavia.magicvideomaker.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.functions.Consumer;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.SplashAd;
import com.lordavia.ad.loader.ConfigurableAd;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.component.PermissionCallback;
import com.lordavia.core.config.AppHolder;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements PermissionCallback {
    private static final String TAG = "SplashActivity";

    /** 恢复显示SplashAd的Action */
    public static final String ACTION_RESUME_SPLASH_SHOW = "MVT_ACTION_RESUME_SPLASH_SHOW";

    /** 没有广告时延时进入主界面的时间 */
    private static final int SPLASH_DELAY_MS = 2 * 1000;
    /** 最长等待广告时间，超过该时间没有获得广告则不显示 */
    private static final int AD_TIMEOUT_MS = 5 * 1_000;
    /** 后台线程未结束时延时进入主界面的时间 */
    private static final int EXIT_DELAY_MS = 3_000;

    /**
     * Matched in onRequestPermissionsResult; results for any other request code are ignored there.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1024;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so every
     * posted Runnable runs on the UI thread and can touch views and these flags without locking.
     */
    private Handler handler = new Handler();
    private View loadingView;

    /** 广告平台 */
    private AbstractStrategyAd strategyAd;
    /** 是否已启动主界面 */
    private boolean launched = false;
    /** 是否为首次启动（非恢复显示） */
    private boolean isFirstLaunch = true;

    /**
     * Held weakly and checked for null before the ad is attached, so a cleared view makes
     * loadSplashAd take the 2 s fallback instead.
     */
    private WeakReference<ViewGroup> adContainer;
    /**
     * When non-null, navigateToMain does not finish at once; it posts interruptThreadRunnable,
     * which interrupts this thread after EXIT_DELAY_MS and then calls navigateToMain again.
     */
    private Thread splashThread;
    /**
     * Resolved in loadSplashAd and painted onto the container once a splash ad loads on the
     * platform checked in onAdLoaded.
     */
    private int adBackgroundColor = 0;
    /** 广告配置加载完成的广播接收器 */
    private BroadcastReceiver configReceiver;
    /**
     * Its agreement result in onCreate gates the whole launch path; a refusal finishes the
     * activity.
     */
    private com.lordavia.userdatacollection.core.PrivacyManager privacyManager = new com.lordavia.userdatacollection.core.impl.DefaultPrivacyManager();


    /**
     * splashThread is cleared before navigateToMain is called, so the retry takes the finish
     * branch instead of posting this Runnable again.
     */
    private Runnable interruptThreadRunnable = new Runnable() {
        @Override
        public void run() {
            if (splashThread != null) {
                splashThread.interrupt();
                splashThread = null;
            }
            navigateToMain();
        }
    };
    /**
     * Set once an ad is shown, or when one network errors on a first launch. While it is true
     * navigateToMain returns early, so the ad is not cut short. It is cleared either by
     * adWaitRunnable after 1 s or by onResume when the user comes back.
     */
    private boolean waitingForAdClick;
    /**
     * Posted only through scheduleLaunch, which removes any earlier copy first, so at most one
     * delayed launch is pending.
     */
    private Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {
            navigateToMain();
        }
    };
    /**
     * Fires AD_TIMEOUT_MS after onAdDisplayed and leaves only if the current ad still reports not
     * loaded; a loaded ad keeps the screen. onAdLoaded and onAdError remove it earlier.
     */
    private Runnable adTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (strategyAd != null && strategyAd.getCurrentAd() != null
                    && !strategyAd.getCurrentAd().isLoaded()) {
                cancelDelayedLaunch();
                navigateToMain();
            }
        }
    };
    /**
     * Posted 1 s after an ad is shown. If the user has not left the screen meanwhile, it clears
     * the hold and navigates; onPause removes it when the user does leave.
     */
    private Runnable adWaitRunnable = new Runnable() {

        @Override
        public void run() {
            if (waitingForAdClick) {
                waitingForAdClick = false;
                navigateToMain();
            }
        }
    };

    /**
     * 检查权限，根据配置请求系统权限
     */
    private void checkPermissionsAndLoad() {
        // Runtime permissions start at API 23; on older systems they are granted at install, so
        // the ad loads directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // When the config does not skip permissions, requestMissingPermissions either loads
            // the ad at once or waits for onRequestPermissionsResult.
            if (!AppHolder.getInstance().shouldSkipPermissions()) {
                requestMissingPermissions();
            } else {
                if (AppHolder.getInstance().shouldSkipPermissions()) {
                    loadSplashAd();
                }
            }
        } else {
            loadSplashAd();
        }
    }

    /**
     * 广告就绪后取消延时跳转，重新开始超时计时
     */
    private void onAdDisplayed() {
        // Called from onAdReady. It removes the fallback launch so the ad is not cut off, and
        // restarts the timeout so each ready ad gets a fresh 5 s to finish loading.
        cancelDelayedLaunch();
        cancelAdTimeout();
        handler.postDelayed(adTimeoutRunnable, AD_TIMEOUT_MS);
    }

    /**
     * 读取广告策略并显示广告
     */
    private void loadSplashAd() {
        adBackgroundColor = ContextCompat.getColor(this, R.color.ad_background);

        AdStrategy adStrategy;
        // A resumed display reads the "splash2" strategy and a first launch reads "splash", so the
        // two cases can be configured separately.
        if (!isFirstLaunch) {
            adStrategy = AdManager.getInstance().getStrategy("splash2");
        } else {
            adStrategy = AdManager.getInstance().getStrategy("splash");
        }

        if (adStrategy == null) {
            // 没有配置广告，2s后自动进入
            scheduleLaunch(SPLASH_DELAY_MS);
            return;
        }

        // 启动广告，并且Splash不为空
        if (adStrategy.isShow() && adContainer != null && adContainer.get() != null) {
            // The listener below drives everything after this point. onFinished means the strategy
            // produced nothing to show, so the usual 2 s fallback launch is used.
            strategyAd = AdLoader.create(adStrategy);
            // 注册回调
            strategyAd.setListener(new AbstractStrategyAd.StrategyListener() {

                @Override
                public void onFinished() {
                    scheduleLaunch(SPLASH_DELAY_MS);
                }

                @Override
                public void onAdReady(AdBase ad) {
                    if (ad instanceof ConfigurableAd) {
                        ((ConfigurableAd) ad).setDisplayMode(1);
                    }
                    if (ad instanceof SplashAd) {
                        SplashAd splashAd = (SplashAd) ad;
                        // A listener is set only if the ad has none, so an ad reported ready again
                        // keeps its first callbacks.
                        if (splashAd.getListener() == null) {
                            // 广告回调
                            splashAd.setListener(new SplashAd.SplashAdListener() {
                                @Override
                                public void onAdShown() {
                                    // Holds navigation and starts the 1 s wait. If the user leaves
                                    // for the ad, onPause removes the wait and onResume navigates
                                    // on return.
                                    waitingForAdClick = true;
                                    handler.postDelayed(adWaitRunnable, 1000);
                                    // For the one network checked here, the shown splash is also
                                    // reported with its tag to that network's platform object.
                                    if (splashAd.getNetwork().equals("tuia")) {
                                        String tag = splashAd.getTag();
                                        AdManager.getInstance().getAdPlatform("tuia")
                                                .onSplashShown(SplashActivity.this, tag);
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    // A loaded ad cancels the timeout so the screen stays up; on
                                    // the platform checked here the container also gets the ad
                                    // background colour.
                                    cancelAdTimeout();
                                    if (AdManager.getInstance().isPlatform("facebook")) {
                                        if (adContainer != null && adContainer.get() != null) {
                                            ViewGroup view = adContainer.get();
                                            view.setBackgroundColor(adBackgroundColor);
                                        }
                                    }
                                }

                                @Override
                                public void onAdError(String error) {
                                    Log.e(TAG, error);
                                    cancelAdTimeout();
                                    // Any network other than the one checked here leaves at once.
                                    // For that network, a resumed display only sets
                                    // MainActivity.sFinishOnCreate, while a first launch reuses
                                    // the 1 s wait.
                                    if (!splashAd.getNetwork().equals("vlion")) {
                                        navigateToMain();
                                    } else {
                                        if (!isFirstLaunch) {
                                            MainActivity.sFinishOnCreate = true;
                                        } else {
                                            waitingForAdClick = true;
                                            handler.postDelayed(adWaitRunnable, 1000);
                                        }
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    // Closing leaves at once, except on the network checked here,
                                    // where only a resumed display sets
                                    // MainActivity.sFinishOnCreate and nothing is started from
                                    // this callback.
                                    if (splashAd.getNetwork().equals("vlion")) {
                                        if (!isFirstLaunch) {
                                            MainActivity.sFinishOnCreate = true;
                                        }
                                    } else {
                                        navigateToMain();
                                    }
                                }

                                @Override
                                public void onVideoClicked() {

                                }
                            });
                        }
                    }
                    // Runs for every ready ad, whether or not it is a SplashAd.
                    onAdDisplayed();
                }
            });
            strategyAd.setAdClass(MainActivity.class);

            // On the platform checked here the ad is attached to the container's parent rather
            // than to the container itself.
            if (AdManager.getInstance().isPlatform("tt")) {
                final ViewGroup parent = (ViewGroup) adContainer.get().getParent();
                strategyAd.attach(parent);
            } else
                strategyAd.attach(adContainer.get());
        } else {
            // Reached when the strategy is switched off or the container view is gone; the screen
            // leaves after 2 s.
            scheduleLaunch(SPLASH_DELAY_MS);
        }
    }

    /**
     * 开启引导页时所需要的权限
     *
     * @return 权限列表
     */
    private List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        // Phone state and storage are added only when the config does not skip permissions.
        // Location is added for the networks checked below regardless of that flag, so the list
        // can be non-empty even when skipping.
        if (!AppHolder.getInstance().shouldSkipPermissions()) {
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }

        // 部分广告平台需要定位权限
        if (AdManager.getInstance().isPlatform("gdt")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AdManager.getInstance().isPlatform("oppo")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else if (AdManager.getInstance().isPlatform("vlion")) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return permissions;
    }

    /**
     * 扩展权限，引导页不需要
     *
     * @return 权限列表
     */
    private List<String> getExtraPermissions() {
        // Returns a new empty list on every call, so getAllPermissions yields only the required
        // permissions.
        return new ArrayList<>();
    }

    /**
     * 获得所有权限的列表，包括扩展权限
     *
     * @return 所有权限的列表
     */
    private List<String> getAllPermissions() {
        List<String> requiredPermissions = getRequiredPermissions();
        List<String> extraPermissions = getExtraPermissions();

        // Merges both lists in order and drops duplicates with contains; for example, required [A,
        // B] and extra [B, C] give [A, B, C].
        List<String> allPermissions = new ArrayList<>(requiredPermissions.size() + extraPermissions.size());
        if (requiredPermissions.size() > 0) {
            for (String permission : requiredPermissions) {
                if (!allPermissions.contains(permission)) {
                    allPermissions.add(permission);
                }
            }
        }
        if (extraPermissions.size() > 0) {
            for (String permission : extraPermissions) {
                if (!allPermissions.contains(permission)) {
                    allPermissions.add(permission);
                }
            }
        }
        return allPermissions;
    }

    /**
     * 必需权限永久拒绝
     *
     * @return 是否存在权限永久拒绝的情况
     */
    private boolean isPermissionPermanentlyDenied() {
        List<String> permissions = getRequiredPermissions(); // 获取必需权限

        for (String perm : permissions) {
            // Checked only after a request result. There, a permission that is not granted and for
            // which no rationale is wanted is the state the user reaches by refusing to be asked
            // again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    perm) && !com.lordavia.core.util.PermissionUtils.isGranted(this, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有必须权限缺失
     *
     * @return 有任何一个权限缺失
     */
    private boolean isAnyPermissionMissing() {
        List<String> permissions = getRequiredPermissions(); // 获取必需权限

        for (String perm : permissions) {
            // True as soon as one required permission is not granted; an empty list gives false.
            if (!com.lordavia.core.util.PermissionUtils.isGranted(this, perm)) {
                return true;
            }
        }
        return false;
    }


    private void navigateToMain() {
        // Every timer, ad callback and onResume ends here, so this guard makes repeated calls
        // harmless after a launch or while an ad holds the screen.
        if (launched || waitingForAdClick) {
            return;
        }
        // Resets the flag that the close and error callbacks may have set during a resumed
        // display.
        MainActivity.sFinishOnCreate = false;

        // A first launch starts MainActivity and sets launched; a resumed display only finishes,
        // which returns to the screen below it in the task.
        if (splashThread == null) {
            if (isFirstLaunch) {
                launched = true;
                startActivity(new Intent(this, MainActivity.class));
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            // A still-running splashThread delays the exit by 3 s; interruptThreadRunnable then
            // stops the thread and calls back here.
            handler.postDelayed(interruptThreadRunnable, EXIT_DELAY_MS);
        }
    }

    /**
     * 取消延时跳转主界面
     */
    private void cancelDelayedLaunch() {
        handler.removeCallbacks(launchRunnable);
    }

    /**
     * 取消广告超时
     */
    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash while an ad or timer is pending;
        // other keys go to the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When the application reports isCommentFree, the commented flag is stored as true; once
        // it is stored, the write is skipped.
        if (!getAppPrefs().getBoolean(PrefKeys.commentedKey, false) && MagicVideoMakerApp.isCommentFree()) {
            SharedPreferences.Editor editor = getAppPrefs().edit();
            editor.putBoolean(PrefKeys.commentedKey, true);
            editor.apply();
        }

        loadingView = findViewById(R.id.loading_ll);
        adContainer = new WeakReference<ViewGroup>(findViewById(R.id.ad_splash_container));
        Intent intent = getIntent();
        // Only this action marks a resumed display; any other or missing intent counts as a first
        // launch.
        if (intent != null && ACTION_RESUME_SPLASH_SHOW.equals(intent.getAction())) {
            isFirstLaunch = false;
        }

        privacyManager.requestAgreement(this, true)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isAgree) throws Exception {
                        // prepareLaunch runs 300 ms after consent; a refusal finishes the screen
                        // without starting MainActivity.
                        if (isAgree) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    prepareLaunch();
                                }
                            }, 300);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before the pending timers are cleared.
        if (strategyAd != null) {
            strategyAd.destroy();
        }
        // A pending launch or ad timer of this instance must not start the main screen.
        handler.removeCallbacksAndMessages(null);
        // onReceive unregisters the receiver and nulls the field, so only a receiver still waiting
        // for the config broadcast is unregistered here.
        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (strategyAd != null) {
            strategyAd.pause();
        }
        // Removing adWaitRunnable keeps waitingForAdClick true, so onResume, not the 1 s timer,
        // leaves the splash after the user returns from the ad.
        if (waitingForAdClick) {
            handler.removeCallbacks(adWaitRunnable);
        }

        super.onPause();
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        super.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // If all required permissions were granted, the ad loads; any denial, permanent or
                // not, shows the settings dialog.
                if (areAllPermissionsGranted(permissions, grantResults)) {
                    loadSplashAd();
                } else if (isPermissionPermanentlyDenied()) {
                    // 有权限被永久拒绝，提示到设置界面赋权
                    showPermissionDialog();
                } else if (isAnyPermissionMissing()) {
                    // 有权限被拒绝，提示到设置界面赋权
                    showPermissionDialog();
                } else {
                    navigateToMain();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 遍历判断必需权限是否都被通过
     *
     * @param permissions  权限数组
     * @param grantResults 权限对应结果数组
     * @return 如果权限都拿到则返回true, 否则返回false
     */
    private boolean areAllPermissionsGranted(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null || permissions.length != grantResults.length) {
            Log.e(TAG, "check permissions granted error: wrong params");
            return true;
        }
        List<String> requiredPermissions = getRequiredPermissions();
        // Maps each requested permission to its result. For example, requesting only storage when
        // phone state was already granted leaves phone state absent, so it is skipped; any
        // required permission marked DENIED fails the check.
        HashMap<String, Integer> map = new HashMap<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            map.put(permissions[i], grantResults[i]);
        }
        for (String permission : requiredPermissions) {
            Integer result = map.get(permission);
            if (result == null) {
                continue;
            }
            if (PackageManager.PERMISSION_DENIED == result) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        // Coming back after an ad was shown clears the hold and leaves; the ad is resumed
        // afterwards.
        super.onResume();
        // 广告展示后回到此界面时进入主界面
        if (waitingForAdClick) {
            waitingForAdClick = false;
            navigateToMain();
        }

        if (strategyAd != null) {
            strategyAd.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notifies the ad-aware application each time the splash becomes visible.
        if (getApplication() instanceof AdBaseApplication) {
            ((AdBaseApplication) getApplication()).onSplashStarted();
        }
    }


    /**
     * 准备显示广告或进入主界面
     */
    private void prepareLaunch() {
        // 广告配置已加载
        if (AdManager.getInstance().isConfigLoaded()) {
            // With the config ready, the flow goes straight to permissions. Otherwise it waits for
            // the load broadcast with a 2 s fallback, and whichever comes first continues.
            checkPermissionsAndLoad();
        } else {
            // 监听广告配置加载完成广播
            if (configReceiver == null) {
                // Created only when no receiver is pending; its onReceive cancels the fallback
                // launch before continuing.
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // 取消广播接收
                        unregisterReceiver(configReceiver);
                        configReceiver = null;
                        // 取消2s退出的Runnable
                        cancelDelayedLaunch();
                        // 重新检查权限并装载广告
                        checkPermissionsAndLoad();
                    }
                };
            }
            registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
            // 2s后无广播自动进入主界面
            scheduleLaunch(SPLASH_DELAY_MS);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        // Requests only the permissions not yet granted. If none are missing, the ad loads now and
        // no result callback follows.
        List<String> allPermissions = getAllPermissions();     // 获取所有权限

        List<String> missingPermissions = new ArrayList<>();
        for (String perm : allPermissions) {
            if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(perm);
            }
        }

        if (missingPermissions.size() == 0) {
            loadSplashAd();
        } else {
            String[] permissions = new String[missingPermissions.size()];
            missingPermissions.toArray(permissions);
            // The result arrives in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
            requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onPermissionRequired() {
        // Both PermissionCallback hooks lead to the same settings dialog.
        showPermissionDialog();
    }

    /**
     * 提示用户授权
     */
    void showPermissionDialog() {
        // The dialog cannot be cancelled. OK opens this app's system settings page and finishes
        // the splash, so the user must relaunch after granting; Cancel continues to the ad without
        // the permissions.
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_permissions)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSplashAd();
                    }
                })
                .show();
    }

    /**
     * 延后启动跳转主界面
     *
     * @param delayMillis 延迟时间，毫秒
     */
    private void scheduleLaunch(long delayMillis) {
        // Removing the pending launch first means the latest call sets the delay, for example a 2
        // s fallback rescheduled after the config broadcast.
        cancelDelayedLaunch();
        handler.postDelayed(launchRunnable, delayMillis);
    }

    @Override
    public void onPermissionDenied() {
        showPermissionDialog();
    }
}
