/*
 * Base screen class that other activities extend to share ad display, the in-app purchase flow, a
 * rating prompt and permission-result forwarding. Lifecycle callbacks drive the shared state:
 * onCreate opens the preferences that purchase records, menu visibility and the rating counter all
 * read, while onResume, onPause and onDestroy forward to the banner and float ads. A purchase runs
 * from buyProduct through helper setup and startPurchase, then onActivityResult hands the result
 * to the helper, which reports to purchaseListener; that listener records the product and
 * dismisses the shared progress dialog. The rating prompt is counted on each checkRateDialog call
 * and shown one second later on the main thread.
 */
package com.lordavia.magicvideomaker.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import com.lordavia.ad.AbstractStrategyAd;
import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.util.DisplayUtils;
import com.lordavia.core.config.AppHolder;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.magicvideomaker.AppConstants;
import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.billing.BillingHelper;
import com.lordavia.magicvideomaker.billing.IabResult;
import com.lordavia.magicvideomaker.billing.Purchase;
import com.lordavia.magicvideomaker.storage.RemoveAdHandler;
import com.lordavia.magicvideomaker.widget.DefaultDialog;
import app.market.rating.util.AppRater;

/*
 * 在该类中提供了购买时的UI判断和UI交互的操作方法
 */
public class BaseActivity extends AdBaseActivity {
    public static final int RESULT_OK_CODE = 2;

    /**
     * Static, so the interval is shared by every activity extending this class; checkRateDialog
     * compares the stored counter against it.
     */
    public static int adShowInterval = 3; // 每隔几次显示评论提示
    /**
     * Set true only after the rate dialog is shown and reset by its dismiss listener, so
     * checkRateDialog never stacks a second prompt.
     */
    public boolean rateDialogShowing;
    /**
     * Subclasses set this to skip the rating prompt entirely; it does not affect the ads.
     */
    protected boolean adSuppressed = false;

    private SharedPreferences prefs;
    private AbstractStrategyAd bannerAd;
    private AbstractStrategyAd floatAd;
    private boolean activityResultReceived;
    /**
     * Holds the product between buyProduct and purchaseListener, because the listener only
     * receives the SKU; every listener exit path clears it.
     */
    private AppConstants.PurchaseProduct pendingProduct;
    /**
     * Created lazily by showProgress and reused; every billing exit path dismisses it.
     */
    private ProgressDialog progressDialog;
    private BillingHelper billingHelper;
    private PermissionResultListener permissionListener;

    private final int permissionRequestCode = 1000;
    /**
     * Becomes true once helper setup succeeds, letting later buyProduct calls skip setup and reuse
     * the existing helper.
     */
    private boolean billingReady = false;
    int purchaseRequestCode = 1002;
    public boolean destroyed = false;

    private boolean created = true;
    // 接口
    public interface PermissionResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
    /**
     * Returns null until onCreate has run, since prefs is only assigned there.
     */
    protected SharedPreferences getAppPrefs() {
        return prefs;
    }
    /**
     * 展示Banner广告
     */
    protected void showMainBanner(ViewGroup adView) {
        // When the strategy is missing or switched off, the container is hidden so it takes no
        // space; the banner also gets the app-wide ad listener.
        AdStrategy adStrategy = AdManager.getInstance().getAdStrategy("main_banner");
        if (adStrategy != null && adStrategy.isShow()) {
            adView.setVisibility(View.VISIBLE);
            bannerAd = AdLoader.create(adStrategy);
            bannerAd.setListener(AppHolder.getInstance().getAdListener());
            bannerAd.attach(adView);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
    /**
     * 展示悬浮按钮
     * @param adView
     */
    public void showFloatButtonAd(ViewGroup adView) {
        // Unlike the banner, a missing or disabled strategy leaves the container's visibility
        // untouched, and no listener is attached.
        AdStrategy adStrategy = AdManager.getInstance().getAdStrategy("float_button");
        if (adStrategy != null && adStrategy.isShow()) {
            adView.setVisibility(View.VISIBLE);
            floatAd = AdLoader.create(adStrategy);
            floatAd.attach(adView);
        }
    }
    /**
     * 记录成功购买的产品信息
     */
    protected void recordPurchase(AppConstants.PurchaseProduct product) {
        // Writes the product's own flag plus the current time under the last-inventory-query key
        // in one apply, so both land together.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(product.getPreferenceKey(), true);
        editor.putLong(PrefKeys.lastQueryInventoryKey, System.currentTimeMillis());
        editor.apply();
        // Only the remove-ad product triggers the extra handler; other products just get their
        // preference flag.
        if (product == AppConstants.PurchaseProduct.REMOVE_AD) {
            RemoveAdHandler.onRemoveAdPurchased();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultReceived = true;

        // The helper decides whether the result belongs to its purchase flow; only then is the
        // waiting dialog closed.
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Pass on the activity result to the helper for handling
            if (progressDialog != null)
                progressDialog.dismiss();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;

        // Must run before any other method here, since menu creation, purchase recording and the
        // rating counter all read prefs.
        prefs = getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_menu, menu);
        MenuItem adMenuItem = menu.findItem(R.id.action_ad);
        // 已购买的产品不显示广告
        long noAdNeedTime = prefs.getLong("KEY_NO_AD_EXPIRE", -1);
        if (MagicVideoMakerApp.isPremiumUser()
                || MagicVideoMakerApp.isSubscribed()
                || prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)
                || (noAdNeedTime != -1 && System.currentTimeMillis() < noAdNeedTime)
                ) {
            adMenuItem.setVisible(false);
        } else {
            adMenuItem.setVisible(true);
            // Only a strategy existence check here; addFloatButtonToMenu checks isShow again
            // before creating the view.
            if (AdManager.getInstance().getAdStrategy("float_button") != null)
                addFloatButtonToMenu(adMenuItem);
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.resume();
        if (floatAd != null)
            floatAd.resume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null)
            bannerAd.pause();
        if (floatAd != null)
            floatAd.pause();
    }
    @Override
    protected void onDestroy() {
        // Set before anything else so a rate dialog already posted by checkRateDialog sees it and
        // does not open on a dying activity.
        destroyed = true;
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
            // Clearing the field lets in-flight setup and purchase callbacks notice disposal and
            // bail out.
            billingHelper = null;
        }
        if (bannerAd != null)
            bannerAd.destroy();
        if (floatAd != null)
            floatAd.destroy();
    }

    @Override
    protected void onResumeSplash() {
        super.onResumeSplash();
        openSplash();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        dispatchPermissionResult(requestCode, permissions, grantResults);
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void checkRateDialog() {
        if (rateDialogShowing) return;

        // Returns early whenever canShowAds() is true, so the counter only advances while that
        // call returns false.
        if(MagicVideoMakerApp.canShowAds()) return;

        if (prefs.getBoolean(PrefKeys.commentedKey, false)) return;
        if (adSuppressed) return;
        SharedPreferences.Editor editor = prefs.edit();
        // With the default interval of 3 the counter starts at 2: first call stores 3, second call
        // sees 3, resets to 1 and shows the dialog; after that 1→2, 2→3, and the prompt fires on
        // every third call.
        int remain = prefs.getInt(PrefKeys.remainNoCommentCountKey, adShowInterval - 1);
        if (remain >= adShowInterval) {
            editor.putInt(PrefKeys.remainNoCommentCountKey, 1).apply();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    showRateDialog(BaseActivity.this);
                }

            };
            // The one-second delay runs on the main looper, which is why showRateDialog re-checks
            // destroyed and the commented flag.
            new Handler(Looper.getMainLooper()).postDelayed(r, 1000);
        } else {
            editor.putInt(PrefKeys.remainNoCommentCountKey, remain + 1).apply();
        }
    }
    private void showRateDialog(final Activity activity) {
        if (destroyed) return;
        if (prefs.getBoolean(PrefKeys.commentedKey, false)) return;
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showStar();
        dialog.setTitle(R.string.dlg_rate_notification);
        dialog.setOkButton(R.string.goto_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button opens the rating flow; cancel or outside touch just dismiss,
                // and none of these paths write the commented flag here.
                AppRater.rateApp(activity);
            }
        });
        dialog.setCancelButton(R.string.no_thanks, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rateDialogShowing = false;
            }
        });
        dialog.show();
        rateDialogShowing = true;
    }
    /**
     * 购买指定的产品
     */
    public void buyProduct(final AppConstants.PurchaseProduct product) {
        showProgress();
        // 设置等待商品购买的商品信息
        pendingProduct = product;
        // 如果已经初始化过了直接进入购买
        if (billingReady && billingHelper != null) {
            startPurchase(product);
        } else {
            //初始化Helper方法
            billingHelper = new BillingHelper(this, "");
            billingHelper.enableDebugLogging(false);
            //设置监听
            billingHelper.startSetup(new BillingHelper.SetupListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    // Set before checking the result; the failure branch resets it and drops the
                    // helper so the next buyProduct retries setup.
                    billingReady = true;
                    if (!result.isSuccess()) {
                        Toast.makeText(BaseActivity.this, R.string.app_buy_init_faild, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        billingHelper = null;
                        billingReady = false;
                        return;
                    } else if (billingHelper == null) return;
                    // 初始化成功,启动购买
                    startPurchase(product);
                }
            });
        }

    }

    private void startPurchase(AppConstants.PurchaseProduct product) {
        try {
            String productId = product.getProductId();
            billingHelper.launchPurchaseFlow(this, productId,
                    purchaseRequestCode, purchaseListener, "com.lordavia"); //开发者的payload
        } catch (BillingHelper.AsyncInProgressException e) {
            // Thrown when the helper is already busy with another async call; the user sees a
            // failure toast and the dialog is closed so the screen is not left blocked.
            Toast.makeText(BaseActivity.this, R.string.app_buy_faild, Toast.LENGTH_SHORT).show();
            MvLog.logWarning(" buyProduct Error consuming . Another async operation in progress.",  e);
            progressDialog.dismiss();
            return;
        }
    }

    /**
     * 购买监听
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {

        @Override
        public void onPurchaseFinished(final IabResult result, Purchase info) {
            MvLog.logDebug("Purchase finished: " + result + ", purchase: " + info);
            // The helper was disposed (activity destroyed) before the result arrived, so only the
            // UI and pending state are cleaned up.
            if (billingHelper == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                pendingProduct = null;
                return;
            }

            if (result.isFailure()) {
                // 7: 已拥有该商品
                if (result.getResponse() == 7) {
                    // An already-owned product is recorded locally anyway, so the app unlocks it
                    // without a new charge.
                    recordPurchase(pendingProduct);
                    Toast.makeText(BaseActivity.this, R.string.app_buyed_product, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseActivity.this, R.string.app_buy_faild, Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                pendingProduct = null;
                return;
            }

            // Verify package name
            if (!isPurchaseValid(info)) {
                Toast.makeText(BaseActivity.this, R.string.app_buy_authenticity_faild, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                pendingProduct = null;
                return;
            }

            MvLog.logDebug(pendingProduct + " Purchase successful.");
            if (progressDialog != null)
                progressDialog.dismiss();
            // Records only when the returned SKU matches the pending product or the test SKU; any
            // other SKU closes the dialog without recording.
            if (info.getSku().equals(pendingProduct.getProductId()) || info.getSku().equals("android.test.purchased")) {
                // Record the info in the preferences
                recordPurchase(pendingProduct);
                MvLog.logDebug(pendingProduct + " Starting  consumption.");
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.coupon_success, pendingProduct.getTitle()), Toast.LENGTH_SHORT).show();
            }

            pendingProduct = null;
        }
    };


    /** 验证购买信息的包名是否属于本应用。 */
    boolean isPurchaseValid(Purchase info) {
        // TODO : 这个方法应该检验与你的公钥相关的签名

        // 验证包名
        if (!info.getPackageName().equals("com.lordavia")) return false;

        return true;
    }

    /** 将 onRequestPermissionsResult 的结果转发给已设置的监听.
     * @param requestCode
     *            权限请求的代码
     * @return 返回监听的处理结果, 未设置 permissionListener 时返回 false
     */
    public boolean dispatchPermissionResult(int requestCode, String permissions[],
                                            int[] grantResults) {
        // Returns false when no listener is set, so callers can tell the result went unhandled.
        if (permissionListener != null) {
            return permissionListener.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
        return false;
    }

    /** 设置权限结果的监听. 当调用 申请权限结果返回 onRequestPermissionsResult 时候, 调用监听中的方法. */
    public void setPermissionListener(PermissionResultListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * 显示并初始化 Progress 窗口
     */
    private void showProgress() {
        // Non-cancelable so the user cannot dismiss it while billing runs; only the billing
        // callbacks close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void addFloatButtonToMenu(MenuItem adMenuItem) {
        AdStrategy adStrategy = AdManager.getInstance().getAdStrategy("float_button");
        if (adStrategy != null && adStrategy.isShow()) {
            RelativeLayout adRl = new RelativeLayout(this);
            // Gives the action view a fixed 50×40 dp box with 5 dp padding on each side, converted
            // to pixels for the current screen density.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(DisplayUtils.dpToPx(this, 50.0F), DisplayUtils.dpToPx(this, 40.0F));
            adRl.setPadding(DisplayUtils.dpToPx(this, 5.0F), 0, DisplayUtils.dpToPx(this, 5.0F), 0);
            adRl.setLayoutParams(lp);
            adMenuItem.setActionView(adRl);
            // The ad object is not kept in a field, so onResume, onPause and onDestroy never reach
            // this menu ad.
            AdLoader.create(adStrategy).attach(adRl);
        }
    }
    public boolean isRateDialogShowing() {
        return rateDialogShowing;
    }
    /**
     * 已去除广告时隐藏广告View
     */
    public void hideAdIfPurchased()
    {
        // Does nothing on layouts without a view of id ad; it only ever hides, never makes the
        // view visible again.
        View adView = findViewById(R.id.ad);
        if(adView != null) {
            long noAdNeedTime = getAppPrefs().getLong("KEY_NO_AD_EXPIRE", -1);
            // Same checks as the options menu, plus hiding whenever canShowAds() returns false.
            if (MagicVideoMakerApp.isPremiumUser()
                    || MagicVideoMakerApp.isSubscribed()
                    || !MagicVideoMakerApp.canShowAds()
                    || getAppPrefs().getBoolean("KEY_IS_BUY_REMOVE_AD", false)
                    || (noAdNeedTime != -1 && System.currentTimeMillis() < noAdNeedTime)
                    ) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // The custom action is set on the intent, presumably so SplashActivity can tell this
        // resume launch apart from an ordinary start.
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
