/*
 * Offers third-party sign-in through the platforms that LoginManager has services for, plus a link
 * to the phone or email login screen, chosen by AppConfig's email mode. A platform click must pass
 * the agreement checkbox check; loginWithPlatform then asks LoginManager for a platform result. On
 * success, submitThirdPartyLogin maps the mode to a numeric type and sends it to the account API,
 * whose answer lands in loginObserver. setScreenEnabled shows the loading overlay and blocks back
 * presses from the start of a platform login until a failure path re-enables it or a success
 * finishes the screen.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import login.LoginManager;
import login.LoginService;

import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.userdatacollection.core.impl.DefaultAgreementProvider;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import agreement.AgreementProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import config.AppConfig;

public class ThreeLoginActivity extends CommonBaseActivity implements OnClickListener {

    /**
     * Reused for every phone-login launch; setClass and putExtra overwrite the previous target and
     * flag.
     */
    private Intent loginIntent = new Intent();
    private static final int REQUEST_LOGIN = 1;
    private LinearLayout loadingLayout;
    private CheckBox agreeCheckBox;
    private boolean canExit = true;
    private boolean ready = true;
    private final AgreementProvider agreementProvider = new DefaultAgreementProvider();
    /**
     * Receives the account API's answer to submitThirdPartyLogin. Code 0 finishes the screen,
     * first opening a bind screen if the user has no mobile number. Every other code, and any
     * error, unlocks the screen with a message.
     */
    private Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {
        @Override
        public void onSubscribe(Disposable d) {
            LogUtil.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(ResponseResult<UserAndVipTime> result) {

            switch (result.getCode()) {
                case 0:
                    // Assumes the data and its user are present on code 0; an empty or null mobile
                    // triggers navigateAfterLogin before finish.
                    if (TextUtils.isEmpty(result.getData().getUser().getMobile())) {//没有绑定手机号时进行绑定跳转
                        navigateAfterLogin();
                    }
                    finish();
                    break;
                case 1111:
                    setScreenEnabled(true);
                    Toast.makeText(ThreeLoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                    // 不中断：接着显示服务端返回的消息
                case 4444:
                    setScreenEnabled(true);
                    Toast.makeText(ThreeLoginActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
                    break;
                // Any unlisted code, such as 2000, unlocks the screen and shows the generic
                // reg_break message.
                default:
                    setScreenEnabled(true);
                    Toast.makeText(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            setScreenEnabled(true);
            Toast.makeText(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
            LogUtil.v("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            LogUtil.debug("ThreeActivityt onSubscribe.");
        }
    };

    /**
     * 跳转
     */
    private void navigateAfterLogin() {
        // Email mode opens EmailActivity, otherwise PhoneBindActivity opens. Neither is started
        // for a result, so this screen does not wait for the binding outcome.
        boolean isEmail = AppConfig.getInstance().isEmailMode();
        Intent intent;
        if (isEmail) {//邮箱跳绑定邮箱
            intent = new Intent(this, EmailActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, PhoneBindActivity.class);
            startActivity(intent);
        }
    }

    private void setupDefaults() {
    }

    /**
     * Each platform button is made visible only when LoginManager returns a service for its mode;
     * otherwise it keeps the visibility set in the layout. Exactly one of the phone and email
     * login entries is shown, chosen by AppConfig's email mode.
     */
    private void initViews() {
        loadingLayout = findViewById(R.id.load);
        findViewById(R.id.tv_ua).setOnClickListener(this);
        findViewById(R.id.tv_pp).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        View loginPhoneView = findViewById(R.id.tv_phoneLogin);
        agreeCheckBox = findViewById(R.id.check_agree);
        loginPhoneView.setOnClickListener(this);
        View loginEmail = findViewById(R.id.email_login);
        loginEmail.setOnClickListener(this);
        View login_wx = findViewById(R.id.login_wx);
        login_wx.setOnClickListener(this);
        View login_qq = findViewById(R.id.login_qq);
        login_qq.setOnClickListener(this);
        View login_zfb = findViewById(R.id.login_zfb);
        login_zfb.setOnClickListener(this);
        View login_huawei = findViewById(R.id.login_hauwei);
        login_huawei.setOnClickListener(this);

        if (AppConfig.getInstance().isEmailMode()) {//邮箱跳转
            loginPhoneView.setVisibility(View.GONE);
            loginEmail.setVisibility(View.VISIBLE);

        } else {//手机号跳转
            loginPhoneView.setVisibility(View.VISIBLE);
            loginEmail.setVisibility(View.GONE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT) != null) {
            login_wx.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ) != null) {
            login_qq.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO) != null) {
            login_zfb.setVisibility(View.VISIBLE);
        }
        if (LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI) != null) {
            login_huawei.setVisibility(View.VISIBLE);
        }

    }

    /**
     * canExit mirrors the overlay: it is false while the overlay is visible, so onBackPressed
     * ignores presses during a login.
     */
    private void setScreenEnabled(boolean enabled) {
        if (enabled) {
            canExit = true;
            loadingLayout.setVisibility(View.GONE);
        } else {
            canExit = false;
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 三方登录的统一处理
     */
    private void loginWithPlatform(LoginMode.Mode mode) {
        // Locked before the platform flow starts. Each failure branch in the callback unlocks the
        // screen, while success keeps it locked on into submitThirdPartyLogin.
        setScreenEnabled(false);
        LoginManager.getInstance().login(mode, new LoginService.Callback() {
            @Override
            public void onResult(@NonNull LoginResult loginResult) {
                if (loginResult.getResult() == LoginResult.Result.SUCCESS) {
                    submitThirdPartyLogin(loginResult.getLoginInfo());
                } else {
                    // 取消或失败提示
                    setScreenEnabled(true);
                    // Code 201 and code 401 each show a platform-specific message; code 1 is a
                    // user cancel and is only logged; any other code shows reg_break.
                    if (loginResult.getCode() == 201) {
                        Toast.makeText(ThreeLoginActivity.this, com.lordavia.opensdk.core.R.string.no_wx, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 401) {
                        Toast.makeText(ThreeLoginActivity.this, com.lordavia.opensdk.core.R.string.alipay_no, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 1) {
                        LogUtil.info("登录取消");
                    } else {
                        Toast.makeText(ThreeLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors only unlock the screen and log; the user sees no toast.
                setScreenEnabled(true);
                LogUtil.e("qqlogin---getCode:" + code + ",getMsg：" + msg);
            }
        });
    }

    /**
     * 提交登录结果到服务端
     */
    private void submitThirdPartyLogin(LoginResult.ThreeLoginInfo loginInfo) {
        setScreenEnabled(false);
        // Type sent to the server: WECHAT maps to 1, ZHIFUBAO to 2 and HUAWEI to 4, while QQ and
        // any other mode keep 0. Example: a HUAWEI result is submitted with type 4.
        int loginType = 0;
        switch (loginInfo.getLoginMode()) {
            case WECHAT: {
                loginType = 1;
                break;
            }
            case ZHIFUBAO: {
                loginType = 2;
                break;
            }
            case HUAWEI: {
                loginType = 4;
                break;
            }
            case QQ: {
                break;
            }
            default:
                break;
        }
        LoginingInfo loginingInfo = new LoginingInfo(loginType, AppConfig.getInstance().isEmailMode(), loginInfo);
        // Each submission subscribes the same loginObserver instance.
        AccountManager.getAccountApi().thirdPartyLogin(this, loginingInfo).subscribe(loginObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful phone or email login launched with REQUEST_LOGIN also closes this screen.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) finish();
    }

    @Override
    public void onBackPressed() {
        if (!canExit) return;
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quit) {
            finish();
        } else if (view.getId() == R.id.tv_phoneLogin) {
            // This screen finishes before it starts LoginActivity, passing false under
            // SHOW_THREE_LOGIN_EXTRA.
            finish();
            loginIntent.setClass(this, LoginActivity.class).putExtra(LoginActivity.SHOW_THREE_LOGIN_EXTRA, false);
            startActivityForResult(loginIntent, REQUEST_LOGIN);
        } else if (view.getId() == R.id.email_login) {
            startActivityForResult(new Intent(this, EmailLoginActivity.class), REQUEST_LOGIN);
        } else if (view.getId() == R.id.login_wx) {
            // Every platform branch requires the agreement checkbox before any login starts; the
            // link and navigation branches do not.
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            loginWithPlatform(LoginMode.Mode.WECHAT);
        } else if (view.getId() == R.id.login_qq) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            loginWithPlatform(LoginMode.Mode.QQ);
        } else if (view.getId() == R.id.login_zfb) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            loginWithPlatform(LoginMode.Mode.ZHIFUBAO);
        } else if (view.getId() == R.id.login_hauwei) {
            if (!agreeCheckBox.isChecked()) {
                Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            loginWithPlatform(LoginMode.Mode.HUAWEI);
        } else if (view.getId() == R.id.tv_ua) {
            WebViewActivity.start(this, agreementProvider.getUserAgreementUrl(this));
        } else if (view.getId() == R.id.tv_pp) {
            WebViewActivity.start(this, agreementProvider.getPrivacyPolicyUrl(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_login);
        initViews();
        setupDefaults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
