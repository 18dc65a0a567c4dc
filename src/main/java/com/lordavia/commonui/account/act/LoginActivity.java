/*
 * Login screen for an 11-character account plus password, with optional third-party sign-in
 * through LoginManager services. Password login runs doLogin, which disables the form and sends a
 * LoginingInfo through AccountManager; third-party login first runs the SDK flow in startSdkLogin
 * and, on success, hands the SDK result to loginWithThirdParty, whose shared loginObserver handles
 * the server reply. Both paths require the agreement checkbox and keep the form disabled via
 * setFormEnabled until a reply arrives, which also blocks the back key through inputEnabled. The
 * SHOW_THREE_LOGIN_EXTRA flag, read in onCreate before the views are set up, decides whether
 * third-party buttons appear and whether leaving returns to ThreeLoginActivity. Register and
 * forgot-password screens are started for a result that may close this screen or prefill the
 * account field.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import login.LoginService;
import login.LoginManager;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.lordavia.userdatacollection.core.impl.DefaultAgreementProvider;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import agreement.AgreementProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import config.AppConfig;

/**
 * 登录
 */
public class LoginActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Request codes told apart in onActivityResult: a register success closes this screen, a
     * forget success may prefill the account.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGET = 2;
    /**
     * Intent extra read in onCreate, default true; when false the third-party block is hidden and
     * quit or back open ThreeLoginActivity instead.
     */
    public static final String SHOW_THREE_LOGIN_EXTRA = "EXTRA_SHOW_THREE_LOGIN";
    private EditText phoneInput;  //输入框
    private EditText passwordInput;  //输入密码框
    private ImageButton clearPhoneButton; //清空输入框
    private boolean inputEnabled = true;
    private ImageButton eyeButton; //密码可见横线
    private TextView loginButton;  //登录按钮
    private LinearLayout loadLayout; // 指示等待的状态视图
    /**
     * Reused by the register and forgot buttons via setClass; quit and back replace it with a new
     * ThreeLoginActivity intent just before finishing.
     */
    private Intent intent = new Intent();
    /**
     * Visibility the clear button has in the layout, captured before initViews hides it, so the
     * text watcher restores that value rather than forcing VISIBLE.
     */
    private int clearVisibility;
    /**
     * Same for the eye button; the account and password watchers both show it with this value.
     */
    private int eyeVisibility;
    /**
     * Tracks which input type the password field currently has; only the eye button toggles it.
     */
    private boolean passwordVisible = false;
    private boolean showThreeLogin;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private CheckBox agreeCheck;
    /**
     * Supplies the two URLs opened in WebViewActivity from the agreement and privacy links.
     */
    private final AgreementProvider agreementUrls = new DefaultAgreementProvider();  //协议和隐私政策跳转

    /**
     * Called after a successful third-party login when the returned user has no mobile number;
     * AppConfig's email mode picks EmailActivity, otherwise PhoneBindActivity.
     */
    private void openBindActivity() {
        if (AppConfig.getInstance().isEmailMode()) {  //邮箱绑定
            startActivity(new Intent(this, EmailActivity.class));
        } else {  //手机绑定
            startActivity(new Intent(this, PhoneBindActivity.class));
        }
    }

    private void bindInputListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The account field alone drives the clear button; the eye button also appears
                // here whenever the account is non-empty, even if the password is still empty.
                if (!editable.toString().equals("")) {
                    clearPhoneButton.setVisibility(clearVisibility);
                    eyeButton.setVisibility(eyeVisibility);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                    eyeButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });

        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Moving focus is the only effect; returning false in both branches lets the
                // editor's default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return false;
                }
                return false;
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The eye button shows once the password has text and hides again when it is
                // emptied.
                if (!editable.toString().equals("")) {
                    eyeButton.setVisibility(eyeVisibility);
                } else {
                    eyeButton.setVisibility(View.GONE);
                }
                updateLoginButton();
            }
        });

        // Any editor action from the password keyboard, not only done, runs the same checks as the
        // login button; returning true consumes it in every branch.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                String accountInput = phoneInput.getText().toString();
                if (!isValidPhone(accountInput) || passwordInput.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                    return true;
                }
                if (!agreeCheck.isChecked()) {
                    Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                    return true;
                }
                doLogin();
                return true;
            }
        });
    }

    /**
     * clearVisibility and eyeVisibility are read from the layout before either button is hidden
     * here, so the watchers can restore the layout's values later.
     */
    private void initViews() {
        userAgreementText = findViewById(R.id.tv_ua);  //用户协议
        privacyPolicyText = findViewById(R.id.tv_pp);  //隐私政策
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        agreeCheck = findViewById(R.id.check_agree);
        loadLayout = findViewById(R.id.load);
        clearPhoneButton = findViewById(R.id.del_reg);
        eyeButton = findViewById(R.id.eye);
        passwordInput = findViewById(R.id.password_input);
        phoneInput = findViewById(R.id.phone_input);
        loginButton = findViewById(R.id.login_tv);
        clearVisibility = clearPhoneButton.getVisibility();
        eyeVisibility = eyeButton.getVisibility();
        clearPhoneButton.setVisibility(View.GONE);
        clearPhoneButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        // With third-party login shown, each button becomes visible only when LoginManager has a
        // service registered for its mode; buttons without one keep their layout visibility.
        // Otherwise the whole llThreeLogin block is hidden.
        if (showThreeLogin) {
            View threeLoginLayout = findViewById(R.id.tv_quick_login);
            View wxLoginButton = findViewById(R.id.login_wx);
            wxLoginButton.setOnClickListener(this);
            View qqLoginButton = findViewById(R.id.login_qq);
            qqLoginButton.setOnClickListener(this);
            View alipayLoginButton = findViewById(R.id.login_zfb);
            alipayLoginButton.setOnClickListener(this);
            View huaweiLoginButton = findViewById(R.id.login_hauwei);
            huaweiLoginButton.setOnClickListener(this);
            threeLoginLayout.setVisibility(View.VISIBLE);
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.WECHAT) != null) {
                wxLoginButton.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.QQ) != null) {
                qqLoginButton.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.ZHIFUBAO) != null) {
                alipayLoginButton.setVisibility(View.VISIBLE);
            }
            if (LoginManager.getInstance().getLoginService(LoginMode.Mode.HUAWEI) != null) {
                huaweiLoginButton.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.llThreeLogin).setVisibility(View.GONE);
        }
        eyeButton.setOnClickListener(this);
        eyeButton.setVisibility(View.GONE);
    }

    /**
     * Accepts any string of exactly 11 characters, digits or not: "12345678901" passes,
     * "1234567890" fails. A null argument throws NullPointerException.
     */
    public static boolean isValidPhone(String phone) {  //手机认证
        return (phone.length() == 11);
    }


    /**
     * Password login: the form is disabled first, then the typed account and password go to
     * AccountManager with -1 as the third LoginingInfo argument. It uses its own observer rather
     * than loginObserver, and only this one sets RESULT_OK on success.
     */
    private void doLogin() {
        setFormEnabled(false);
        LoginingInfo info = new LoginingInfo(phoneInput.getText().toString(), passwordInput.getText().toString(), -1);
        AccountManager.getInstance().login(this, info).subscribe(
                new Observer<ResponseResult<UserAndVipTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("LoginActivity onSubscribe.");
                    }

                    @Override
                    public void onNext(@NonNull ResponseResult<UserAndVipTime> data) {
                        int code = data.getCode();
                        switch (code) {
                            case 0:  //登录成功
                                // On success the screen closes without re-enabling the form.
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                            // Code 1111 shows the fixed login_no message, 4444 the server's own
                            // message, and any other code the server message when present, else
                            // unknown_error; each of these restores the form first.
                            case 1111:
                                setFormEnabled(true);
                                Toast.makeText(LoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                                break;
                            case 4444:
                                setFormEnabled(true);
                                Toast.makeText(LoginActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                setFormEnabled(true);
                                if (!TextUtils.isEmpty(data.getMsg())) {
                                    Toast.makeText(LoginActivity.this, data.getMsg(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Stream errors restore the form and show reg_break.
                        setFormEnabled(true);
                        Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                        LogUtil.v("LoginActivity onError.", e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("LoginActivity onSubscribe.");
                    }
                });
    }


    /**
     * Maps the SDK mode to the numeric type sent to the server: WECHAT 1, ZHIFUBAO 2, HUAWEI 4;
     * any other mode, QQ included, leaves 0. The form is disabled again, keeping it locked from
     * the SDK step through the server reply.
     */
    private void loginWithThirdParty(LoginResult.ThreeLoginInfo loginInfo) {
        setFormEnabled(false);
        int type = 0;
        switch (loginInfo.getLoginMode()) {
            case WECHAT:
                type = 1;
                break;
            case HUAWEI:
                type = 4;
                break;
            case ZHIFUBAO:
                type = 2;
                break;
        }
        LoginingInfo info = new LoginingInfo(type, AppConfig.getInstance().isEmailMode(), loginInfo);
        AccountManager.getInstance().login(this, info).subscribe(loginObserver);
    }

    /**
     * Shared observer for every third-party login. As an instance field initialised at
     * construction, it exists before any button can be tapped.
     */
    private Observer<ResponseResult<UserAndVipTime>> loginObserver = new Observer<ResponseResult<UserAndVipTime>>() {
        @Override
        public void onSubscribe(Disposable d) {
            LogUtil.debug("ThreeActivity onSubscribe.");
        }

        @Override
        public void onNext(@NonNull ResponseResult<UserAndVipTime> userAndVipTimeResponseData) {
            int code = userAndVipTimeResponseData.getCode();
            switch (code) {
                case 0:  //登录成功
                    // On success the user record's mobile is checked: when empty, the bind screen
                    // for the configured mode opens before this screen closes. Unlike doLogin, no
                    // result code is set here.
                    if (TextUtils.isEmpty(userAndVipTimeResponseData.getData().getUser().getMobile())) {
                        openBindActivity();
                    }
                    finish();
                    break;
                // Error codes are handled the same way as in doLogin.
                case 1111:
                    setFormEnabled(true);
                    Toast.makeText(LoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();
                    break;
                case 4444:
                    setFormEnabled(true);
                    Toast.makeText(LoginActivity.this, userAndVipTimeResponseData.getMsg(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    setFormEnabled(true);
                    if (!TextUtils.isEmpty(userAndVipTimeResponseData.getMsg())) {
                        Toast.makeText(LoginActivity.this, userAndVipTimeResponseData.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            setFormEnabled(true);
            Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
            LogUtil.v("ThreeActivity onErroronError.", e);
        }

        @Override
        public void onComplete() {
            LogUtil.debug("ThreeActivityt onSubscribe.");
        }
    };

    /**
     * Enabled only when the account has 11 characters and the password is non-empty; 11 characters
     * with an empty password stays disabled. Called from both watchers and from
     * setFormEnabled(true).
     */
    private void updateLoginButton() {
        String phoneInputStr = phoneInput.getText().toString();
        boolean isLogin = isValidPhone(phoneInputStr) && !passwordInput.getText().toString().equals("");
        loginButton.setEnabled(isLogin);
        loginButton.setClickable(isLogin);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on a finger-down outside the focused EditText, as isTouchOutside
        // decides; other actions go to the window and then onTouchEvent without going through
        // super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only RESULT_OK replies matter. A successful registration is passed up as RESULT_OK and
     * closes this screen; the forgot-password reply's "phone" extra, when non-empty, fills the
     * account field, which also runs its watcher, and moves focus to the password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_REGISTER) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_FORGET) {
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                    passwordInput.requestFocus();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while a login request or SDK flow is pending.
        if (!inputEnabled) {
            return;
        }
        super.onBackPressed();
        // When opened without third-party buttons, leaving returns to ThreeLoginActivity with a
        // slide from the left before this screen finishes.
        if (!showThreeLogin) {
            intent = new Intent(this, ThreeLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The slide animation is applied on every quit, but ThreeLoginActivity is started only
        // when showThreeLogin is false.
        if (v.getId() == R.id.quit) {
            if (!showThreeLogin) {
                intent = new Intent(this, ThreeLoginActivity.class);
                startActivity(intent);
            }
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        } else if (v.getId() == R.id.del_reg) {
            phoneInput.setText("");
            clearPhoneButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.eye) {
            // Flips between visible and masked password and swaps the eye icon to match.
            if (!passwordVisible) {
                eyeButton.setImageResource(R.drawable.icon_eye_yes);
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisible = true;
            } else {
                eyeButton.setImageResource(R.drawable.icon_eye_no);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible = false;
            }
            // Changing the input type resets the cursor; this puts it back after the last
            // character.
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (v.getId() == R.id.login_tv) { //登陆按钮
            // Same checks as the keyboard action: an 11-character account and non-empty password,
            // then the agreement checkbox, each failure showing a toast and stopping.
            String accountInput = phoneInput.getText().toString();
            if (!isValidPhone(accountInput) || passwordInput.getText().toString().equals("")) {
                Toast.makeText(LoginActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                return;
            }
            if (!agreeCheck.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            doLogin();
        } else if (v.getId() == R.id.reg) {    //注册
            // Started for a result so that a successful registration can close this screen too.
            intent.setClass(this, RegisterActivity.class);
            startActivityForResult(intent, REQUEST_REGISTER);
        } else if (v.getId() == R.id.forget) {    //忘记
            // The forgot-password screen started is the phone variant; its result is read under
            // REQUEST_FORGET.
            intent.setClass(this, PhoneForgetPwdActivity.class);
            startActivityForResult(intent, REQUEST_FORGET);
        } else if (v.getId() == R.id.login_wx) {    //微信登录
            // Each third-party button needs the agreement checkbox before the SDK flow starts.
            if (!agreeCheck.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            startSdkLogin(LoginMode.Mode.WECHAT);
        } else if (v.getId() == R.id.login_qq) {     //qq登录
            if (!agreeCheck.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            startSdkLogin(LoginMode.Mode.QQ);
        } else if (v.getId() == R.id.login_zfb) {     //支付宝
            if (!agreeCheck.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            startSdkLogin(LoginMode.Mode.ZHIFUBAO);
        } else if (v.getId() == R.id.login_hauwei) {    //华为登录
            if (!agreeCheck.isChecked()) {
                Toast.makeText(LoginActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                return;
            }
            startSdkLogin(LoginMode.Mode.HUAWEI);
        } else if (v.getId() == R.id.tv_ua) {   //用户协议
            WebViewActivity.start(this, agreementUrls.getUserAgreementUrl(this));

        } else if (v.getId() == R.id.tv_pp) {   //隐私政策
                WebViewActivity.start(this,agreementUrls.getPrivacyPolicyUrl(this));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read before initViews, which branches on it.
        showThreeLogin = getIntent().getBooleanExtra(SHOW_THREE_LOGIN_EXTRA, true);
        initViews();
        // Listeners are added after initViews has found the views they reference.
        bindInputListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Disabled turns off the login button, both fields and the clear button, switches the label to
     * login_send, shows the wait view and sets inputEnabled false to block back. Enabled
     * recomputes the button from the current input instead of forcing it on. The eye button is
     * left as it is in both cases.
     */
    public void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateLoginButton();
            loginButton.setText(R.string.login);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearPhoneButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
            inputEnabled = true;
        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearPhoneButton.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);
            inputEnabled = false;
        }
    }

    /**
     * Strict bounds: for a view at (0, 100) sized 200 by 50, a touch at (0, 120) lies on the left
     * edge and counts as outside, so the keyboard hides.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] leftTop = {0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        if (event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Disables the form and runs the SDK login for the mode. SDK errors only restore the form and
     * log; a successful result carries on into loginWithThirdParty with the form still disabled.
     */
    private void startSdkLogin(LoginMode.Mode mode) {
        setFormEnabled(false);
        LoginManager.getInstance().login(mode, new LoginService.Callback() {
            @Override
            public void onError(int code, String msg) {
                setFormEnabled(true);
                LogUtil.e("qqlogin---getCode:" + code + ",getMsg：" + msg);
            }

            @Override
            public void onResult(@NonNull LoginResult loginResult) {
                if (loginResult.getResult() == LoginResult.Result.SUCCESS) {
                    loginWithThirdParty(loginResult.getLoginInfo());
                } else {
                    setFormEnabled(true);
                    // Failed results map codes to messages: 201 shows the SDK's no_wx text, 401
                    // its alipay_no text, 1 shows login_cancle and logs a cancellation, and any
                    // other code reg_break. The form is restored before any of these.
                    if (loginResult.getCode() == 201) {
                        Toast.makeText(LoginActivity.this, com.lordavia.opensdk.core.R.string.no_wx, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 401) {
                        Toast.makeText(LoginActivity.this, com.lordavia.opensdk.core.R.string.alipay_no, Toast.LENGTH_LONG).show();
                    } else if (loginResult.getCode() == 1) {
                        Toast.makeText(LoginActivity.this, R.string.login_cancle, Toast.LENGTH_LONG).show();
                        LogUtil.info("登录取消");
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
