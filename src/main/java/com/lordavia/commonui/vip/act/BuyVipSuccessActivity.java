/*
 * A purchase-success screen that first sets the title from the cached VIP status, then refreshes
 * the user from the server and rewrites the title, expiry line and second tip from the response.
 * onCreate inflates the layout, reads extras and binds views before starting the request. onResume
 * reports the integral count once per instance when it is positive. Close finishes the screen, and
 * feedback opens the feedback activity.
 */
package com.lordavia.commonui.vip.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.ImageUrlResolver;
import com.lordavia.commonui.R;
import com.lordavia.commonui.feedback.NewFeedBackActivity;
import com.lordavia.commonui.util.DateFormatter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BuyVipSuccessActivity extends CommonBaseActivity implements View.OnClickListener {
    public static final String EXTRA_BUY_STORAGE_KEY = "EXTRA_BUY_STORAGE";
    public static final String EXTRA_BUY_MONTH_KEY = "EXTRA_BUY_MONTH";
    public static final String EXTRA_PRIVILEGES_KEY = "EXTRA_PRIVILEGES";
    public static final String EXTRA_BUY_DAYS_KEY = "EXTRA_BUY_DAYS";
    private TextView vipSuccessTipTv;
    private TextView tip2Tv;
    private TextView vipExpireTv;
    private TextView bannerTv;
    private TextView sendIntegralTv;
    /**
     * integralCount drives both the reward text in initViews and the report in reportIntegral, and
     * both do nothing while it is 0 or less.
     */
    private int integralCount;
    /**
     * Guards reportIntegral so that repeated onResume calls report only once per activity
     * instance.
     */
    private boolean integralReported = false;

    /**
     * Keeps the part before the first "-": for example, "100G-year" becomes "100G", and a value
     * without a dash is returned as is.
     */
    private String getBuyStorage() {
        String buyStorage = getIntent().getStringExtra(EXTRA_BUY_STORAGE_KEY);
        if (buyStorage.contains("-")) {
            buyStorage = buyStorage.split("-")[0];
        }
        return buyStorage;
    }

    private void readBuyMonth() {
        int buyMonth = getIntent().getIntExtra(EXTRA_BUY_MONTH_KEY, 0);
    }


    private void initViews() {
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        vipSuccessTipTv = findViewById(R.id.vip_success_tip);
        tip2Tv = findViewById(R.id.tip_2);
        vipExpireTv = findViewById(R.id.vip_expire);
        sendIntegralTv = findViewById(R.id.send_integral_tv);
        if (AccountManager.getInstance().isVipUser()) {
            vipSuccessTipTv.setText(R.string.vip_renew_success);
        } else {
            vipSuccessTipTv.setText(R.string.vip_success);
        }
        // The null check covers a layout that lacks send_integral_tv.
        if (integralCount > 0 && sendIntegralTv != null) {
            sendIntegralTv.setText(getString(R.string.integral_success_tip_desc, String.valueOf(integralCount)));
        }
    }

    private void fetchUserInfo() {
        if (!AccountManager.getInstance().isLogin()) return;
        // Read before the request, which may already keep the new user, so "renew" versus "new"
        // reflects the status before this purchase.
        final User2 oldUser = AccountManager.getInstance().getUser();
        // Views are updated directly in onNext, which Android allows only on the main thread.
        AccountManager.getInstance().userInfoObservable().subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.i("SuperActivity getUser onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> result) {
                // A non-zero code leaves the views as initViews set them and does not save the
                // user.
                if (result.getCode() == 0) {
                    User2 user = result.getData();
                    AccountManager.getInstance().saveUser(user);
                    if (oldUser != null && oldUser.isVip()) {
                        vipSuccessTipTv.setText(R.string.vip_renew_success);
                    } else {
                        vipSuccessTipTv.setText(R.string.vip_success);
                    }
                    String expiredAt = "";
                    // A negative valid_days leaves expiredAt empty, which selects the
                    // permanent-expiry text below, as does a date that formats to an empty string.
                    if (user.getValid_days() >= 0) {
                        expiredAt = DateFormatter.formatDate(user.getExpired_at());
                    }
                    if (!TextUtils.isEmpty(expiredAt)) {
                        vipExpireTv.setText(getString(R.string.vip_expire_time, expiredAt));
                        tip2Tv.setVisibility(View.VISIBLE);
                        // Bit 1 set with bit 2 clear selects tip 3: status 1 gives tip_3, while 3
                        // or 0 gives tip_2.
                        if ((user.getSubscribe_status() & 1) != 0 && (user.getSubscribe_status() & 2) == 0) {
                            tip2Tv.setText(R.string.vip_success_tip_3);
                        } else {
                            tip2Tv.setText(R.string.vip_success_tip_2);
                        }
                    } else {
                        vipExpireTv.setText(R.string.vip_permanent_expire);
                        tip2Tv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onComplete() {
                LogUtil.i("SuperActivity getUser onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                // finish is called only when the activity is no longer alive, and the error is
                // logged either way.
                if (!CommonBaseActivity.isActivityAlive(BuyVipSuccessActivity.this))
                    finish();
                LogUtil.e("SuperActivity getUser onError.", e);
            }
        });
    }

    private void reportIntegral() {
        if (integralReported) return;
        if (integralCount <= 0) return;
        // The flag is set only after this call returns, so an exception leaves it unset.
        ImageUrlResolver.getInstance().reportIntegral(String.valueOf(integralCount));
        integralReported = true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_iv) {
            finish();
        } else if (view.getId() == R.id.feedback) {
            startActivity(new Intent(this, NewFeedBackActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_success);
        readBuyMonth(); // 读取购买月份
        initViews();
        // The request starts after initViews, so the view fields used in onNext are already bound.
        fetchUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running in onResume means this also fires on returning to the screen, and
        // integralReported suppresses the repeat.
        reportIntegral();
    }
}
