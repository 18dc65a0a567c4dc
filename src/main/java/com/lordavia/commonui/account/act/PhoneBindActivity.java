/*
 * Runs a screen where the user enters a phone number and a verification code to bind that number
 * to the signed-in account through AccountManager. onCreate inflates the layout, initViews reads
 * the intent extras and routes taps to onClick, and addTextWatchers re-runs updateBindButton on
 * each edit. Tapping get_code calls requestCode, whose success stores codeToken and starts the
 * 60-second CodeCountDownTimer. Tapping bind_phone calls bindPhone, which sends the phone, the
 * code and that token. The type extra decides whether the skip view shows and whether leaving
 * reports a skipped bind, and onDestroy cancels the timer.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 绑定手机号
 */
public class PhoneBindActivity extends CommonBaseActivity implements View.OnClickListener{

    /* 验证码倒计时类 */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Ends the countdown by making the button clickable again so another code can be
            // requested.
            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("\u91cd\u65b0\u83b7\u53d6");
            getCodeButton.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Called about once per second with the 60000/1000 timer built in initViews; integer
            // division truncates, so 45300 ms remaining shows (45). Clickable is reset to false on
            // every tick so a tap mid-countdown cannot request a second code.
            getCodeButton.setTextColor(Color.parseColor("#676970"));
            getCodeButton.setClickable(false);
            getCodeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }

    /**
     * Read as a short; any value other than TYPE_SKIPPABLE hides the skip view and stops back from
     * reporting a skip.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PHONE = "phone";
    public static final short TYPE_REQUIRED = 0; //必须绑定手机号
    public static final short TYPE_SKIPPABLE = -1; //绑定手机号可跳过

    private SharedPreferences prefs;//SharedPreferences保存数据
    private EditText phoneInput;//手机号
    private EditText codeInput;//验证码
    private EditText passwordInput;//密码
    private EditText passwordConfirmInput;//确认密码
    private TextView getCodeButton;//获取验证码
    private LinearLayout loadingLayout;//加载进度图
    private TextView bindButton;
    private ImageButton clearPhoneButton;
    private ImageView agreementIcon;

    private CodeCountDownTimer countDownTimer;
    private boolean loading = true;
    private boolean codeRequested = false; //是否已请求过验证码
    private boolean agreementAccepted=true;//服务协议是否同意
    private Activity activity;
    private short sourceType;
    /**
     * Data from a successful sendVerifyCode response; it stays null until one arrives and is
     * passed as the third argument of bindPhone.
     */
    private String codeToken;

    private void initViews() {
        // getShortExtra falls back to TYPE_SKIPPABLE when the extra is missing, so a caller has to
        // pass a different short explicitly to hide skip.
        sourceType = getIntent().getShortExtra(EXTRA_TYPE, TYPE_SKIPPABLE);
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        View skipView = findViewById(R.id.skip);
        if (sourceType == TYPE_SKIPPABLE) {
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
        activity = this;
        //初始化控件
        loadingLayout = findViewById(R.id.load);//LinearLayout获取加载进度图
        clearPhoneButton = findViewById(R.id.del_reg);//ImageButton获取手机号输入框后的清除按钮
        getCodeButton = findViewById(R.id.get_code);//TextView获取获取验证码按钮
        passwordInput = findViewById(R.id.password_input);//EditText获取密码输入框
        passwordConfirmInput = findViewById(R.id.password_input_two);//EditText获取确认密码输入框
        codeInput = findViewById(R.id.code_input);//EditText获取验证码输入框
        phoneInput = findViewById(R.id.phone_input);//EditText获取手机号输入框
        agreementIcon = findViewById(R.id.is_user_agreement);//ImageView获取是否同意协议勾选框
        bindButton = findViewById(R.id.bind_phone);//获取绑定手机号按钮

        // The bind button starts unclickable until the text watchers find an 11-character phone
        // and a non-empty code.
        bindButton.setClickable(false);
        // Built once and reused; each start() runs a fresh 60-second countdown with one-second
        // ticks.
        countDownTimer = new CodeCountDownTimer(60000, 1000);//初始化验证码倒计时
        clearPhoneButton.setVisibility(View.GONE);//设置手机号输入框后的清除按钮不可见

        /*设置监听*/
        findViewById(R.id.user_agreement).setOnClickListener(this);//同意用户协议监听
        clearPhoneButton.setOnClickListener(this);//清空手机号输入框监听
        bindButton.setOnClickListener(this);//绑定按钮监听
        getCodeButton.setOnClickListener(this);//获取验证码监听
        phoneInput.setOnClickListener(this);//输入手机号监听
        codeInput.setOnClickListener(this);//输入验证码监听
        passwordInput.setOnClickListener(this);//输入监听
        findViewById(R.id.quit).setOnClickListener(this);//点击退出监听
        findViewById(R.id.is_user_agreement).setOnClickListener(this);//点击同意或不同意服务协议监听
        skipView.setOnClickListener(this);//点击跳过监听
        // onCreate calls addTextWatchers only after initViews, so a prefilled number neither shows
        // the clear button nor re-checks the bind button until the next edit.
        phoneInput.setText(phone);
    }

    /**
     * 加载绑定手机号数据
     */
    private void bindPhone() {
        // Locks the form and shows the loading view before the request; both onNext and onError
        // unlock it again.
        setFormEnabled(false);
        AccountManager.getInstance().bindPhone(phoneInput.getText().toString(), codeInput.getText().toString(),codeToken)
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("PhoneBindActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> responseResult) {
                        // Unlocked before the result code is examined, so every response code
                        // leaves the form usable.
                        setFormEnabled(true);
                        switch (responseResult.getCode()) {
                            case 0:
                                // Writes the bound number into the cached user and stores it back
                                // through setUser so AccountManager holds the new mobile, then
                                // closes the screen.
                                User2 user = AccountManager.getInstance().getUser();
                                user.setMobile(phoneInput.getText().toString());
                                AccountManager.getInstance().setUser(user);
                                finish();
                                break;
                            case 1010:
                                Toast.makeText(PhoneBindActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                                break;
                            case 1000:
                                Toast.makeText(PhoneBindActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                                break;
                            case 1111:
                                Toast.makeText(PhoneBindActivity.this, R.string.email_no, Toast.LENGTH_LONG).show();
                                break;
                            // Unlisted codes show the same message as 1111 and keep the screen
                            // open for another try.
                            default:
                                Toast.makeText(PhoneBindActivity.this, R.string.email_no, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("PhoneBindActivity loadData onSubscribe.");
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed request unlocks the form, shows a message and closes the
                        // screen, whereas a non-zero response code keeps it open.
                        setFormEnabled(true);
                        Toast.makeText(PhoneBindActivity.this, R.string.email_no, Toast.LENGTH_LONG).show();
                        finish();
                        LogUtil.error("PhoneBindActivity loadData onError.", e);
                    }
                });
    }

    /**
     * 用于验证输入数据的合法性
     * @return true表示通过检查可以提交数据，false表示不通过检查不能提交
     */
    private boolean canSubmit() {
     // The get_code and bind_phone handlers both consult this first; returning true lets them go
     // on to their own field checks.
     return true;
    }

    /**
     * 添加输入框文本改变监听
     */
    private void addTextWatchers() {
        //phoneInput用于注册的手机号码输入框的文本改变监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field hides the clear button, so it is visible only while there is text
                // to delete.
                if (!editable.toString().equals("")) {//当手机号码输入框不为空时
                    clearPhoneButton.setVisibility(View.VISIBLE);//显示删除按钮
                } else {//当手机号码框为空时
                    clearPhoneButton.setVisibility(View.GONE);//隐藏删除按钮
                }

                updateBindButton();
            }
        });

        //passwordInput为密码输入框的文本改变监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {//当密码输入框被修改后
                // Password edits re-run the check, though updateBindButton reads only the phone
                // and code fields.
                updateBindButton();
            }
        });

        //检验验证码
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateBindButton();
            }
        });
    }

    /**
     * 匹配是否为正确的手机号码
     * @param phone 传入的手机号码
     * @return true为是，false为不是
     */
    public static boolean isValidPhone(String phone) {
        // Only the length is tested: 11 characters pass, while 10 or 12 fail whatever the
        // characters are.
        return phone.length() == 11;
    }

    /**
     * 设置加载进度框
     * @param enabled 是否加载完毕
     */
    private void setFormEnabled(boolean enabled) {
        // false enters the busy state and disables input; true leaves it.
        if (!enabled) {//正在加载
            this.loading = true;
            // Locks bindButton, the phone and password fields and the clear button, and shows
            // loadingLayout; the code and confirmation fields are not touched.
            bindButton.setEnabled(false);//设置绑定手机号按钮不可使用
            bindButton.setClickable(false);//绑定手机号按钮不可点击
            phoneInput.setEnabled(false);//设置手机号输入框不可输入
            passwordInput.setEnabled(false);//设置密码输入框不可输入
            clearPhoneButton.setEnabled(false);//不可删除手机号码输入框内容
            loadingLayout.setVisibility(View.VISIBLE);//设置加载进度框可见
        } else {//加载完毕
            // The lines after this enable bindButton whatever this check decides, so the button is
            // clickable after any response, and the bind_phone handler re-validates the fields
            // itself.
            updateBindButton();//检测绑定按钮是否可被点击
            this.loading = false;
            bindButton.setEnabled(true);//设置绑定手机号按钮可使用
            bindButton.setClickable(true);//绑定手机号按钮可点
            phoneInput.setEnabled(true);//可输入手机号码
            passwordInput.setEnabled(true);//可输入密码
            clearPhoneButton.setEnabled(true);//可删除手机号码输入框内容
            loadingLayout.setVisibility(View.GONE);//设置加载进度不可见
        }
    }

    /**
     * 检测绑定按钮是否可以被点击
     */
    private void updateBindButton() {
        // Both conditions must hold: an 11-character phone and any non-empty code, so
        // "12345678901" with code "1" enables binding while an empty code disables it.
        if (isValidPhone(phoneInput.getText().toString()) && !codeInput.getText().toString().equals("")) {
            bindButton.setEnabled(true);
            bindButton.setClickable(true);
        } else {
            bindButton.setEnabled(false);
            bindButton.setClickable(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down, hides the soft keyboard when the touch falls outside the focused
        // EditText, then hands the event to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//得到当前获得焦点的控件
            if (v != null) {//存在获得焦点的控件
                if (isTouchOutside(v, ev)) {//如果在输入框外发生了触摸事件
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获得输入用的输入法管理器IMM
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏输入法键盘
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window and then to onTouchEvent, the same route
        // Activity.dispatchTouchEvent uses for events that are not a finger-down.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 请求验证码
     */
    public void requestCode() {
        // By now the get_code handler has greyed the button and made it unclickable, so every
        // branch below either starts the countdown or restores the button.
        AccountManager.getApi().sendVerifyCode(phoneInput.getText().toString(), 2)
                .subscribe(new Observer<ResponseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("PhoneBindActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<String> response) {
                        // This code restores the button right away and shows the phone_registered
                        // message, so the user can change the number and retry.
                        if(response.getCode() == 1010) {//用户已注册
                            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeButton.setClickable(true);
                            getCodeButton.setText(R.string.get_code);//恢复获取按钮
                            Toast.makeText(PhoneBindActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                        } else if (response.getCode() == 0) {
                            codeRequested = true;
                            codeToken = response.getData();
                            countDownTimer.start();
                        } else {
                            // Any other code restores the button and shows the correct_phone
                            // message.
                            codeRequested = true;
                            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                            getCodeButton.setClickable(true);
                            getCodeButton.setText(R.string.get_code);//恢复获取按钮
                            Toast.makeText(PhoneBindActivity.this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onComplete() {
                        LogUtil.debug("PhoneBindActivity loadData onSubscribe.");
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed request restores the button so the user is not left waiting for
                        // a countdown that never started.
                        getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeButton.setClickable(true);
                        getCodeButton.setText(R.string.get_code);//恢复获取按钮
                        Toast.makeText(PhoneBindActivity.this, R.string.code_no, Toast.LENGTH_LONG).show();
                        LogUtil.error("PhoneBindActivity loadData onError.", e);
                    }
                });//完成订阅绑定观察者

    }

    /**
     * 判断是否触摸在输入框外面
     * @param v 传入的EditText控件
     * @param event 触摸事件
     * @return true为在输入框外面，false为在输入框里面
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // When the focused view is not an EditText this returns false, so the keyboard is left
        // alone.
        if ((v != null) && ((v instanceof EditText))) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + v.getHeight();
            int left = location[0];
            int right = left + v.getWidth();

            // Edges count as outside: for a view at left 100 with width 200, x of 100 or 300 is
            // outside while x of 150 is inside, if y is also within the view's bounds.
            return (!(event.getX() > left)) || (!(event.getX() < right)) || (!(event.getY() > top)) || (!(event.getY() < bottom));
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the skippable type reports a skip, so leaving a required bind through back or the
        // quit view is not reported.
        if (sourceType == TYPE_SKIPPABLE) {
            AccountManager.getInstance().onPhoneBindSkipped();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quit) {//点击返回键
            onBackPressed();
        } else if (id == R.id.del_reg) {//清除手机号码输入框内的内容
            // Clearing the text also fires the phone watcher, which hides this button and disables
            // binding.
            phoneInput.setText("");
            clearPhoneButton.setVisibility(View.GONE);
        } else if (id == R.id.get_code) {//发送验证码
            if (!canSubmit()) return;
            //判断是否是手机号
            if(isValidPhone(phoneInput.getText().toString())) {
                // The button is locked before the request is sent so repeated taps cannot fire
                // several requests; requestCode's callbacks unlock it.
                getCodeButton.setTextColor(Color.parseColor("#676970"));
                getCodeButton.setClickable(false);
                getCodeButton.setText(R.string.send_in);
                requestCode();
            } else {
                Toast.makeText(this, R.string.correct_phone, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.bind_phone) {//点击绑定
            if (!canSubmit()) return;
            if (isValidPhone(phoneInput.getText().toString()) && !codeInput.getText().toString().equals("")) {
                // Equal fields, including both empty, let the bind go ahead.
                if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {//密码与密码确认一致
                    bindPhone();
                } else {//不一致
                    Toast.makeText(this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                }
            } else {//如果手机号码不符合或验证码为空
                // Reached when the phone is not 11 characters or the code is empty.
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.user_agreement) {
        } else if (id == R.id.skip) {//跳过
            // Reports the skip before closing; this view is visible only for the skippable type.
            AccountManager.getInstance().onPhoneBindSkipped();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up views, and the watchers are attached
        // after the views exist.
        setContentView(R.layout.activity_phone_bind);
        initViews();
        addTextWatchers();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer updates the button after the screen is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
