/*
 * Runs the email sign-up screen. The user first asks for a verification code for the entered
 * email; a successful request stores a server-returned token and starts a 60-second countdown on
 * the get-code button. Registration then sends the email, password, code and that token through
 * AccountManager. Watchers keep the register button enabled only while the email contains "@" and
 * the password and code are non-empty; at submit, the two password fields must also match. While
 * registration runs, the form is locked behind an overlay and back presses are ignored; success
 * returns RESULT_OK to the login screen.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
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
import com.lordavia.commonui.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class EmailRegisterActivity extends CommonBaseActivity implements View.OnClickListener {
    private LinearLayout loadLayout;

    private ImageButton clearButton;
    private TextView getCodeButton;
    private AutoComplete emailInput;
    private EditText passwordInput, passwordInputTwo, codeInput;
    private TextView registerButton;

    private ImageView agreementIcon;
    /**
     * formEnabled is cleared while a registration request runs and gates onBackPressed; agreed
     * only flips the agreement icon on each tap.
     */
    private boolean formEnabled = true, agreed = true;

    private SharedPreferences prefs;
    /**
     * Built in initViews, started after each successful code request and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Holds the data field of the send-code response and is passed to register; it stays null
     * until a code request succeeds.
     */
    private String verifyToken;
    /**
     * Lets the anonymous listener in onCreate refer to the activity, since inside the listener
     * "this" is the listener itself.
     */
    private Activity activity;
    private boolean codeSent = false;
    private int retryCount = 0;

    /**
     * Returns true in every case, so both onClick checks that call it always go on to validation.
     */
    private boolean canSubmit() {
        return true;
    }

    private void addTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty email shows the clear button and empty text hides it, then the
                // register button is re-evaluated.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        // Only the first password field has a watcher, so the button ignores the confirmation
        // field; the two are compared only at submit.
        passwordInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });
        // The code field takes part in the button rule, so registration stays unavailable until
        // some code has been typed.
        codeInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        });


    }

    private void initViews() {
        activity = this;
        loadLayout =  findViewById(R.id.load);
        clearButton =  findViewById(R.id.del_reg);

        getCodeButton =  findViewById(R.id.get_code);

        passwordInput =  findViewById(R.id.password_input);
        passwordInputTwo =  findViewById(R.id.password_input_two);
        codeInput =  findViewById(R.id.code_input);
        emailInput =  findViewById(R.id.email_input);
        //获取主题的popBackgroud背景资源，给autorComplete使用
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.uikitColorPopBg});
        int popupbg = a.getResourceId(0, android.R.color.black);//获取主题的背景资源id
        // Falls back to the platform black colour when the theme lacks the attribute; recycle
        // releases the TypedArray after reading.
        a.recycle();

        // 设置背景
        emailInput.setDropDownBackgroundResource(popupbg);

        agreementIcon =  findViewById(R.id.is_user_agreement);
        registerButton =  findViewById(R.id.register_tv);
        // The button starts non-clickable until a watcher fires on an edit or setFormEnabled(true)
        // re-evaluates it.
        registerButton.setClickable(false);

        // Runs 60 000 ms in 1 000 ms ticks, so the get-code button counts down about sixty seconds
        // before it can be used again.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        clearButton.setVisibility(View.GONE);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.is_user_agreement).setOnClickListener(this);
    }

    /**
     * Toggles only the email field, the first password field, the clear button and the register
     * button; re-enabling goes through updateRegisterButton, so an invalid form stays disabled.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateRegisterButton();
            formEnabled = true;
            registerButton.setText(R.string.register);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);

        } else {
            formEnabled = false;
            registerButton.setEnabled(false);
            registerButton.setClickable(false);
            registerButton.setText(R.string.register_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends the current text of the three fields together with verifyToken, which is null if no
     * code request has succeeded yet.
     */
    private void register() {
        AccountManager.getInstance().register(this,
                emailInput.getText().toString(),
                passwordInput.getText().toString(),
                codeInput.getText().toString(),
                verifyToken, 3)
                .subscribe(new Observer<ResponseResult<User2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.d("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onNext(ResponseResult<User2> responseResult) {

                        // The form is unlocked before the switch, so every response reopens it.
                        // Code 0 returns RESULT_OK and closes; 1111 and 1000 both show code_past;
                        // 4444 shows the server's message; any other code shows nothing.
                        setFormEnabled(true);
                        switch (responseResult.getCode()) {

                            case 0:
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                            case 1111:
                            case 1000:
                                Toast.makeText(EmailRegisterActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                                break;
                            case 4444:
                                Toast.makeText(EmailRegisterActivity.this, responseResult.getMsg(), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("RegisterActivity loadData onSubscribe.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        setFormEnabled(true);

                        // A failed request unlocks the form and shows reg_no instead of a server
                        // message.
                        Toast.makeText(EmailRegisterActivity.this, R.string.reg_no, Toast.LENGTH_LONG).show();
                        LogUtil.e("RegisterActivity loadData onError.", e);
                    }
                });
    }

    /**
     * Example: email "a@b" with password "pw" and an empty code keeps the button disabled; typing
     * any code enables it.
     */
    private void updateRegisterButton() {
        boolean enable = true;
        if (!String.valueOf(emailInput.getText()).contains("@")) {

            enable = false;
        }
        if (passwordInput.getText().toString().equals("")) {
            enable = false;
        }
        if (codeInput.getText().toString().equals("")) {
            enable = false;
        }
        if (enable == false) {


            registerButton.setEnabled(false);
            registerButton.setClickable(false);
        } else {
            registerButton.setEnabled(true);
            registerButton.setClickable(true);


        }
    }

    /**
     * 解决弹出Edit键盘时触摸其他区域关闭键盘功能
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press-down, hides the keyboard when the touch lands outside the focused EditText,
        // then dispatches normally so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Non-down actions go to the window first and fall back to onTouchEvent only when
        // unconsumed.
        return onTouchEvent(ev);
    }


    /**
     * Maps the device locale to the language sent with the code request. Chinese in CN gives "cn",
     * Chinese in TW gives "tr", and everything else gives "en"; for example, zh_HK and en_US both
     * get "en".
     */
    public void requestVerifyCode() {
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String lan = "en";
        if (country.equals("CN") && language.equals("zh")) {//中国大陆、简体中文
            lan = "cn";
        } else if (country.equals("TW") && language.equals("zh")) {//中国台湾、繁体中文
            lan = "tr";
        } else {
            lan = "en";
        }

        AccountManager.getApiService().sendEmailCode(emailInput.getText().toString(), lan).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> responseResult) {
                // Code 4444 restores the get-code button and shows the server's message. Any other
                // code counts as sent: it stores the token and starts the countdown, which then
                // controls the button until onFinish.
                if (responseResult.getCode() == 4444) {
                    getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                    getCodeButton.setClickable(true);
                    getCodeButton.setText(R.string.get_code);
                    Toast.makeText(EmailRegisterActivity.this, responseResult.getMsg(), Toast.LENGTH_LONG).show();
                } else {
                    codeSent = true;
                    verifyToken = responseResult.getData();
                    countDownTimer.start();
                }
            }

            @Override
            public void onComplete() {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                // A failed request restores the button exactly as the 4444 path does, so the user
                // can ask again at once.
                getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
                getCodeButton.setClickable(true);
                getCodeButton.setText(R.string.get_code);
                Toast.makeText(EmailRegisterActivity.this, R.string.code_no_email, Toast.LENGTH_LONG).show();
                LogUtil.e("RegisterActivity loadData onError.", e);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // While a registration is running, back is swallowed, so the screen stays until the
        // response unlocks the form.
        if (!formEnabled) {
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quit) {
            finish();
        } else if (view.getId() == R.id.del_reg) {
            emailInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (view.getId() == R.id.get_code) {
            // Only the email is checked here. The button is greyed, made non-clickable and
            // relabelled before the request, so repeated taps cannot send twice; requestVerifyCode
            // or the timer later gives the button back.
            if (!canSubmit()) return;
            boolean enable = true;
            if (!String.valueOf(emailInput.getText()).contains("@")) {


                enable = false;
            }
            //进行检测
            if (enable == false) {
                Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();
            } else {
                getCodeButton.setTextColor(Color.parseColor("#676970"));
                getCodeButton.setClickable(false);
                getCodeButton.setText(R.string.send_in);
                requestVerifyCode();
            }
        } else if (view.getId() == R.id.register_tv) {
            if (!canSubmit()) return;

            // Checks emptiness first, then whether the passwords match. For example, "abc" and
            // "abd" shows password_two_no, while an empty code shows correct_num before the
            // passwords are compared.
            boolean enable = true;
            if (!String.valueOf(emailInput.getText()).contains("@")) {


                enable = false;
            }
            if (passwordInput.getText().toString().equals("")) {
                enable = false;
            }
            if (codeInput.getText().toString().equals("")) {
                enable = false;
            }
            //进行检测
            if (enable == false) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            } else if (!passwordInput.getText().toString().equals(passwordInputTwo.getText().toString())) {
                Toast.makeText(this, R.string.password_two_no, Toast.LENGTH_LONG).show();

            } else {
                // Locks the form before sending, so a second tap cannot submit twice.
                setFormEnabled(false);
                register();
            }

        } else if (view.getId() == R.id.login) {
            // Closing without setting a result returns to the login screen as a cancel.
            finish();
        } else if (view.getId() == R.id.is_user_agreement) {

            // Each tap flips agreed and swaps the icon between sex_true and sex_false.
            if (agreed) {
                agreed = false;
                agreementIcon.setImageResource(R.drawable.sex_false);
            } else {
                agreementIcon.setImageResource(R.drawable.sex_true);

                agreed = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        // Opens the private "User" preferences file and keeps it in prefs.
        prefs = getSharedPreferences("User", Context.MODE_PRIVATE);
        initViews();
        addTextWatchers();
        // The email view opens EmailActivity without waiting for a result.
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops onTick and onFinish from updating the button after the activity
        // is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    //判断是否触摸外部，决定是否取消键盘显示
    public boolean isTouchOutside(View v, MotionEvent event) {
        //点击除输入框区域之外的区域
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //若点击事件不在输入框区域内则返回true，点击事件需要被拦截处理，否则返回false
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        //若焦点不是输入框，不需要拦截点击事件，让子控件处理点击事件
        return false;
    }

    /**
     * Drives the get-code button during the cooldown: every tick greys it and blocks clicks, and
     * onFinish restores its colour and clickability with a fixed label.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            getCodeButton.setTextColor(Color.parseColor("#FFBE32"));
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(Color.parseColor("#676970"));

            getCodeButton.setClickable(false);
            // Integer division floors the remaining time, so 42 700 ms shows as "(42) ".
            getCodeButton.setText("("+millisUntilFinished / 1000 + ") ");

        }
    }
}
