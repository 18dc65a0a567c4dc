/*
 * Collects a phone number, an SMS verification code and a password typed twice, and submits them
 * to AccountManager's account API to register a user. The get-code link calls requestVerifyCode,
 * which on success stores the returned token in verifyToken and starts a 60-second
 * CodeCountDownTimer; submitRegister later sends that token with the form fields. Text watchers
 * call updateRegisterButton, so the register link is clickable only while the phone has 11
 * characters and the password and code are non-empty. Password match and the agreement checkbox
 * are checked only at submit time. setFormEnabled locks the inputs and back navigation while a
 * registration request is pending and unlocks them when it answers.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.userdatacollection.core.impl.DefaultAgreementProvider;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import agreement.AgreementProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

/**
 * A registration screen with phone number, verification code and password.
 */
public class RegisterActivity extends CommonBaseActivity implements OnClickListener{

    /**
     * Get-code link; onClick, requestVerifyCode and CodeCountDownTimer all change its text, color
     * and clickability.
     */
    private TextView getCodeView;
    /**
     * Overlay shown by setFormEnabled(false) while a register request is outstanding, and hidden
     * again by setFormEnabled(true).
     */
    private LinearLayout loadingLayout;
    private EditText passwordInput, codeInput, passwordConfirmInput;
    /**
     * Clears the phone field; the phone TextWatcher keeps it visible only while that field is
     * non-empty.
     */
    private ImageButton deleteButton;
    private EditText phoneInput;
    private TextView registerView;
    private ImageView agreementIcon;
    private TextView userAgreementView, privacyPolicyView;
    private CheckBox agreeCheckBox;
    private boolean codeSent = false;//验证码是否成功发送
    /**
     * Sent unchanged as the SMS type argument of sendVerifyCode.
     */
    private int smsType = 0;
    /**
     * Set to false between setFormEnabled(false) and setFormEnabled(true); onBackPressed ignores
     * back presses while it is false.
     */
    private boolean canExit = true;
    private boolean agreed = true;
    private final AgreementProvider agreementProvider = new DefaultAgreementProvider();
    /**
     * Returns true unconditionally, so the guards that call it in onClick never block a click.
     */
    private boolean isActionAllowed() {
        return true;
    }
    /**
     * Wires the phone, code and password fields so that each edit re-evaluates the register link,
     * and the keyboard's next action moves focus from phone to code to password to confirmation.
     * Must run after initViews, because every listener dereferences view fields that initViews
     * assigns.
     */
    private void setupListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, shows the delete button.
                if(!s.toString().equals("")){
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    deleteButton.setVisibility(View.GONE);
                }
                updateRegisterButton();
            }
        });
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    codeInput.requestFocus();
                }
                // Returning false does not consume the action, so the default IME handling still
                // runs after the focus change.
                return false;
            }
        });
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
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordConfirmInput.requestFocus();
                }
                return false;
            }
        });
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
        codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return false;
            }
        });

        // This listener acts on any action id and repeats the register link's checks in the same
        // order: required fields, then matching passwords, then the agreement checkbox. Only when
        // all three pass is the form locked and the request sent.
        passwordConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Example: a 10-character phone fails here and shows correct_num, even when both
                // passwords match.
                if (isValidPhone(phoneInput.getText().toString()) && !passwordInput.getText().toString().equals("") && !codeInput.getText().toString().equals("")) {
                    if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        if(!agreeCheckBox.isChecked()) {
                            Toast.makeText(RegisterActivity.this, R.string.up_tip, Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Locking before submitRegister keeps the inputs and back button inert
                        // until onNext or onError re-enables them.
                        setFormEnabled(false);
                        submitRegister();
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(RegisterActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }
    /**
     * Binds the view fields and routes every clickable control to onClick, so it must run after
     * setContentView. The timer is built here with a 60000 ms total and a 1000 ms step, and
     * onDestroy relies on initViews having run.
     */
    private void initViews() {
        userAgreementView = findViewById(R.id.tv_ua);
        privacyPolicyView = findViewById(R.id.tv_pp);
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.check_agree);
        // Kept for the email click listener in onCreate, which uses it as the Intent context.
        activity = this;
        loadingLayout = findViewById(R.id.load);
        deleteButton = findViewById(R.id.del_reg);
        getCodeView = findViewById(R.id.get_code);
        passwordInput = findViewById(R.id.password_input);
        passwordConfirmInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        phoneInput = findViewById(R.id.phone_input);
        agreementIcon = findViewById(R.id.is_user_agreement);

        registerView = findViewById(R.id.register_tv);
        // Starts unclickable; only updateRegisterButton turns it back on, because
        // setFormEnabled(true) defers to it.
        registerView.setClickable(false);
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        deleteButton.setVisibility(View.GONE);

        findViewById(R.id.user_agreement).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.is_user_agreement).setOnClickListener(this);
    }
    /**
     * When enabled is true, the register button is re-evaluated rather than forced on, so an
     * incomplete form keeps it disabled. codeInput is never toggled here.
     */
    private void setFormEnabled(boolean enabled) {
        if(enabled) {
            updateRegisterButton();
            canExit = true;
            registerView.setText(R.string.register);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            passwordConfirmInput.setEnabled(true);
            deleteButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        }else {
            canExit = false;
            registerView.setEnabled(false);
            registerView.setClickable(false);
            registerView.setText(R.string.register_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            passwordConfirmInput.setEnabled(false);
            deleteButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks length only: any 11 characters pass, digits or not, while "abc" with 3 characters
     * fails. A null argument throws, because length() is called directly.
     */
    public static boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    /**
     * 提交注册信息到服务端
     */
    private void submitRegister() {
        // Sends the phone, password and code together with the verifyToken from the last
        // successful code request; verifyToken is still null if no code was obtained on this
        // screen.
        AccountManager.getAccountApi().register(this,
                phoneInput.getText().toString(),
                passwordInput.getText().toString(),
                codeInput.getText().toString(),
                verifyToken, -1).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> contentResult) {
                // Re-enabled before the code is inspected, so every outcome leaves the form
                // usable, including codes with no matching case.
                setFormEnabled(true);
                switch (contentResult.getCode()) {
                    // Success returns RESULT_OK to whichever activity started this one for a
                    // result, then closes the screen.
                    case 0:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1111:
                        Toast.makeText(RegisterActivity.this, R.string.reg_no, Toast.LENGTH_LONG).show();
                        break;
                    case 1000:
                        Toast.makeText(RegisterActivity.this, R.string.code_past, Toast.LENGTH_LONG).show();
                        break;
                    // Codes other than 0, 1111, 1000 and 1010 fall out of the switch silently,
                    // leaving the form unlocked but showing no message.
                    case 1010:
                        Toast.makeText(RegisterActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onError(Throwable e) {
                setFormEnabled(true);
                Toast.makeText(RegisterActivity.this, R.string.reg_no, Toast.LENGTH_LONG).show();

                LogUtil.v("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("RegisterActivity loadData onSubscribe.");
            }
        });
    }

    /**
     * The link is usable only when all three conditions hold. Example: phone "12345678901",
     * password "a" and an empty code leave it disabled. The confirmation field is not part of this
     * test and is compared only at submit time.
     */
    private void updateRegisterButton() {
        if(isValidPhone(phoneInput.getText().toString()) && !passwordInput.getText().toString().equals("") &&
                !codeInput.getText().toString().equals("")) {
            registerView.setEnabled(true);
            registerView.setClickable(true);
        } else {
            registerView.setEnabled(false);
            registerView.setClickable(false);
        }
    }
    /**
     * On ACTION_DOWN, hides the soft keyboard when the touch falls outside the focused EditText,
     * then dispatches normally. Every other action goes straight to the window and, if no view
     * consumes it, on to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null && isTouchOutsideEditText(view, ev)) {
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
        return onTouchEvent(ev);
    }
    @Override
    public void onBackPressed() {
        // While canExit is false the press is swallowed, so the user cannot leave in the middle of
        // a registration.
        if(!canExit)return;
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quit) {
            finish();
        } else if (view.getId() == R.id.del_reg) {
            // Setting empty text also fires the phone TextWatcher, which hides the button and
            // disables the register link.
            phoneInput.setText("");
            deleteButton.setVisibility(View.GONE);
        } else if (view.getId() == R.id.get_code) {
            if(!isActionAllowed())return;
            // Checks the phone length first and the checkbox second. Only after both pass does the
            // link turn unclickable and show the sending text; requestVerifyCode restores the link
            // on failure.
            if(isValidPhone(phoneInput.getText().toString())) {
                if(!agreeCheckBox.isChecked()) {
                    Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                    return;
                }
                getCodeView.setTextColor(Color.parseColor("#676970"));
                getCodeView.setClickable(false);
                getCodeView.setText(R.string.send_in);
                requestVerifyCode();
            }else {
                Toast.makeText(this, R.string.correct_phone, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.register_tv) {
            if(!isActionAllowed())return;
            if (isValidPhone(phoneInput.getText().toString()) && !passwordInput.getText().toString().equals("") && !codeInput.getText().toString().equals("")) {
                if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                    //两个密码相同
                    if(!agreeCheckBox.isChecked()) {
                        Toast.makeText(this, R.string.up_tip, Toast.LENGTH_LONG).show();
                        return;
                    }
                    setFormEnabled(false);
                    submitRegister();
                } else {
                    Toast.makeText(this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                }

            }else {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.login) {
            finish();
        } else if (view.getId() == R.id.is_user_agreement) {
            // Toggles the flag and switches the icon between two drawables; agreeCheckBox, which
            // the submit guards read, is left unchanged.
            if(agreed) {
                agreed = false;
                agreementIcon.setImageResource(R.drawable.sex_false);
            } else {
                agreementIcon.setImageResource(R.drawable.sex_true);
                agreed = true;
            }
        }

        else if(view.getId()==R.id.tv_ua) {
            WebViewActivity.start(this, agreementProvider.getUserAgreementUrl(this));
        } else if(view.getId()==R.id.tv_pp) {
            WebViewActivity.start(this, agreementProvider.getPrivacyPolicyUrl(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching getCodeView after the activity is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
    /**
     * Drives the get-code link during the resend wait. Each tick shows the whole seconds left and
     * keeps the link unclickable; onFinish makes it clickable again with a retry label.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setTextColor(Color.parseColor("#FFBE32"));
            getCodeView.setText("重新获取");
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setTextColor(Color.parseColor("#676970"));
            getCodeView.setClickable(false);
            // Integer division truncates: 59400 ms left displays "(59) ".
            getCodeView.setText("(" + millisUntilFinished / 1000 + ") ");
        }
    }

    private Activity activity;
    private CodeCountDownTimer countDownTimer;
    /**
     * Token taken from the data of a successful code request and forwarded by submitRegister.
     */
    private String verifyToken;
    private SharedPreferences preferences;
    /**
     * Inflates the layout before initViews so that findViewById finds the views, then attaches the
     * listeners. The email link opens EmailActivity without finishing this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        preferences = getSharedPreferences("User", MODE_PRIVATE);
        initViews();
        setupListeners();
        findViewById(R.id.email).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EmailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 向服务端请求验证码
     */
    public void requestVerifyCode() {
        // A result code of 1010 means the phone is already registered, so the link is restored.
        // Code 0, or any code with an empty message, counts as sent. Any other code restores the
        // link and shows correct_phone.
        AccountManager.getSmsApi().sendVerifyCode(phoneInput.getText().toString(), smsType).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> contentResult) {
                if (contentResult.getCode() == 1010) {
                    getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                    getCodeView.setClickable(true);
                    getCodeView.setText(R.string.get_code);
                    Toast.makeText(RegisterActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                } else {

                    codeSent = true;
                    // Example: code 7 with an empty message still takes this branch; it clears the
                    // code field, stores the data as verifyToken and starts the countdown.
                    if (contentResult.getCode() == 0 || TextUtils.isEmpty(contentResult.getMsg())) {
                        if (!TextUtils.isEmpty(contentResult.getMsg())) {
                            String msg = contentResult.getMsg();
                            if (msg.equals("success")) {

                            }
                        }
                        codeInput.setText("");
                        verifyToken = contentResult.getData();
                        countDownTimer.start();
                    } else {
                        getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                        getCodeView.setClickable(true);
                        getCodeView.setText(R.string.get_code);
                        Toast.makeText(RegisterActivity.this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors restore the link so the user can retry immediately; no countdown runs.
                getCodeView.setTextColor(Color.parseColor("#FFBE32"));
                getCodeView.setClickable(true);
                getCodeView.setText(R.string.get_code);
                Toast.makeText(RegisterActivity.this, R.string.code_no, Toast.LENGTH_LONG).show();
                LogUtil.v("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("RegisterActivity loadData onSubscribe.");
            }
        });
    }
    /**
     * 判断点击的点是否在EditText的区域外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText counts; for any other focused view this returns false and the
        // keyboard is left as is. Example: a field at window position (40, 200) sized 300 by 60
        // spans x 40..340 and y 200..260, so a touch at (100, 230) is inside and one at (100, 300)
        // is outside. Touches exactly on an edge count as outside, because the comparisons are
        // strict.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
