/*
 * Drives a password reset by phone number: the user enters an 11-character phone number, asks the
 * server for a verification code, then submits that code with a new password typed twice. The text
 * watchers and IME actions in bindListeners keep the submit button's enabled state in step with
 * the fields. requestVerifyCode stores the token from the server reply in codeToken and starts a
 * 60-second countdown that locks the code button. submitReset sends phone, code, token and
 * password to AccountManager. setFormEnabled(false) locks the form and blocks the back key until
 * the reply arrives, then setFormEnabled(true) restores it.
 */
package com.lordavia.commonui.account.act;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class PhoneForgetPwdActivity extends CommonBaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout;
    private ImageButton clearButton;
    private EditText phoneInput, passwordInput, passwordConfirmInput, codeInput;

    private TextView codeButton, submitButton;
    private SharedPreferences prefs;
    /**
     * Created once in initViews and started only after a successful code request. onDestroy
     * cancels it so no tick updates the button after the activity is gone.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Set from the data of a successful sendVerifyCode reply and sent back with the reset request.
     * It stays at its previous value, or null, until a code is sent.
     */
    private String codeToken;
    private boolean codeSent = false;
    /**
     * Cleared by setFormEnabled(false) and checked only by onBackPressed. The quit button in
     * onClick finishes without looking at it.
     */
    private boolean quitAllowed = true;

    /**
     * Returns true unconditionally, so the early returns guarded by it in onClick never fire.
     */
    private boolean canRequestCode() {
        return true;
    }

    /**
     * Must run after initViews, because every listener dereferences the view fields that initViews
     * fills in.
     */
    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button only while the phone field has text. Every edit also
                // re-checks whether submit can be enabled.
                if (!editable.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });

        // Moves focus in the order phone, code, password, confirmation, mirroring the focus moves
        // in the three listeners below.
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    codeInput.requestFocus();
                }
                // Returning false leaves the IME action unconsumed, so the editor's default
                // handling still runs after the focus change.
                return false;
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
        codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return false;
            }
        });

        // Does not check actionId, so any editor action from the confirmation field runs the same
        // validation and submission as the submit button in onClick.
        passwordConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (!isPhoneValid(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("") ||
                        codeInput.getText().toString().equals("")) {
                    Toast.makeText(PhoneForgetPwdActivity.this, R.string.correct_num, Toast.LENGTH_LONG).show();
                } else {
                    // Only here is the confirmation compared with the password. The confirmation
                    // field has no text watcher, so it never affects whether submit is enabled.
                    if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        setFormEnabled(false);
                        submitReset();
                    } else {
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });
    }

    private void initViews() {
        loadingLayout = findViewById(R.id.load);
        clearButton = findViewById(R.id.del_reg);
        codeButton = findViewById(R.id.get_code);

        passwordInput = findViewById(R.id.password_input);
        passwordConfirmInput = findViewById(R.id.password_input_two);
        codeInput = findViewById(R.id.code_input);
        phoneInput = findViewById(R.id.phone_input);
        submitButton = findViewById(R.id.register_tv);
        // Starts unclickable. The phone, password and code watchers make it clickable through
        // updateSubmitState once all three fields pass.
        submitButton.setClickable(false);

        // Sixty seconds in total, ticking once per second.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);

        phoneInput.setOnClickListener(this);
        codeInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);


        findViewById(R.id.quit).setOnClickListener(this);
    }

    /**
     * Passing false shows the sending state: the overlay appears and the phone, password,
     * confirmation, clear and submit controls are disabled. Passing true restores them and
     * re-derives the submit button's enabled state from the current fields.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            // Re-derives the button state first, so after a failed reply the button is clickable
            // again only if the fields still pass validation.
            updateSubmitState();
            quitAllowed = true;
            submitButton.setText(R.string.submit);
            phoneInput.setEnabled(true);
            passwordInput.setEnabled(true);
            passwordConfirmInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
        } else {
            quitAllowed = false;
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
            submitButton.setText(R.string.submit_send);
            phoneInput.setEnabled(false);
            passwordInput.setEnabled(false);
            passwordConfirmInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isPhoneValid(String phone) {
        // Checks only the length: "13800000000" passes and "1380000000" (10 characters) fails,
        // whatever the characters are. A null argument throws, because length() is called on it.
        return phone.length() == 11;
    }

    private void submitReset() {
        final String phone = phoneInput.getText().toString();
        // Reads the code and password straight from the fields at send time. The phone is captured
        // in a final local so onNext can return it to the caller.
        AccountManager.getInstance().resetPassword(phone, codeInput.getText().toString(), codeToken, passwordInput.getText().toString()).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<User2> userResponseResult) {
                // Re-enables the form before acting on the code, so the overlay is hidden even on
                // the success path, which finishes the activity.
                setFormEnabled(true);
                switch (userResponseResult.getCode()) {
                    // On success, hands the phone number back to the launching activity as the
                    // "phone" extra with RESULT_OK, then closes.
                    case 0:
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        PhoneForgetPwdActivity.this.setResult(RESULT_OK, intent);
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.update_pwd_success, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    // Result code 1000 gets its own message, code_correct. Every other non-zero
                    // code falls through to the generic forget_break message.
                    case 1000:
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.code_correct, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.forget_break, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                setFormEnabled(true);
                Toast.makeText(PhoneForgetPwdActivity.this, R.string.forget_break, Toast.LENGTH_LONG).show();

                LogUtil.e("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }
        });
    }


    /**
     * Requires an 11-character phone number plus non-empty password and code. For example,
     * "13800000000" with a code but an empty password leaves submit disabled.
     */
    private void updateSubmitState() {
        boolean valid = isPhoneValid(phoneInput.getText().toString())
                && !passwordInput.getText().toString().equals("")
                && !codeInput.getText().toString().equals("");
        if (valid) {
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
        } else {
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for the keyboard. A touch that starts outside the focused
        // EditText hides the soft keyboard, then the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (v != null && isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // For other actions, the window gets the event first and onTouchEvent is the fallback, the
        // same order Activity.dispatchTouchEvent uses.
        return onTouchEvent(ev);
    }

    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v == null) || !(v instanceof EditText)) {
            return false;
        }

        // Returns false for a focused view that is not an EditText, so the keyboard stays up in
        // that case.
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        // Uses strict bounds, so edges count as outside. A field at (40,200) sized 300x60 treats a
        // touch at y=260 as outside and hides the keyboard.
        return !(event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom);
    }


    @Override
    public void onBackPressed() {
        // While a reset request is in flight, the back key is ignored entirely.
        if (!quitAllowed) {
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
            // Clears the phone number. The phone watcher then hides the clear button and disables
            // submit, and the explicit GONE below repeats that.
            phoneInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (view.getId() == R.id.get_code) {
            if (!canRequestCode()) {
                return;
            }
            // Before requesting, greys out the code button, makes it unclickable and shows the
            // sending label, so a second tap cannot start another request.
            if (isPhoneValid(phoneInput.getText().toString())) {
                codeButton.setTextColor(Color.parseColor("#676970"));
                codeButton.setClickable(false);
                codeButton.setText(R.string.send_in);
                requestVerifyCode();
            } else {
                Toast.makeText(this, R.string.correct_phone, Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.register_tv) {
            if (!canRequestCode()) {
                return;
            }
            if (!isPhoneValid(phoneInput.getText().toString()) || passwordInput.getText().toString().equals("") ||
                    codeInput.getText().toString().equals("")) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            } else {
                // Same checks as the confirmation field's editor action. For example, password
                // "abc" with confirmation "abd" shows password_two_no and leaves the form enabled.
                if (passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                    setFormEnabled(false);
                    submitReset();
                } else {
                    Toast.makeText(this, R.string.password_two_no, Toast.LENGTH_LONG).show();
                }
            }
        } else if (view.getId() == R.id.login) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_forget_pwd);
        prefs = getSharedPreferences("User", Context.MODE_PRIVATE);

        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so a running countdown stops touching codeButton.
        countDownTimer.cancel();
        super.onDestroy();
    }

    public void requestVerifyCode() {
        // Every failure branch below restores the code button's clickable state, color and label,
        // undoing the locked state set in onClick.
        AccountManager.getInstance().sendVerifyCode(phoneInput.getText().toString(), 3).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> stringResponseResult) {
                // Codes 1010 and 1101 each show their own message, phone_registered and
                // phone_not_register, and give the code button back without starting the
                // countdown.
                if (stringResponseResult.getCode() == 1010) {
                    codeButton.setTextColor(Color.parseColor("#FFBE32"));
                    codeButton.setClickable(true);
                    codeButton.setText(R.string.get_code);
                    Toast.makeText(PhoneForgetPwdActivity.this, R.string.phone_registered, Toast.LENGTH_LONG).show();
                } else if (stringResponseResult.getCode() == 1101) {
                    codeButton.setTextColor(Color.parseColor("#FFBE32"));
                    codeButton.setClickable(true);
                    codeButton.setText(R.string.get_code);
                    Toast.makeText(PhoneForgetPwdActivity.this, R.string.phone_not_register, Toast.LENGTH_LONG).show();
                } else {
                    // Set for every code other than 1010 and 1101, including the error branch
                    // below.
                    codeSent = true;
                    // Counts as a success when the code is 0, or when the message is empty
                    // whatever the code is.
                    if (stringResponseResult.getCode() == 0 || TextUtils.isEmpty(stringResponseResult.getMsg())) {
                        String msg = stringResponseResult.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            msg.equals("success");
                        }
                        // Clears any old code before the token for the new one replaces codeToken.
                        codeInput.setText("");
                        codeToken = stringResponseResult.getData();
                        countDownTimer.start();
                    } else {
                        // A non-zero code with a non-empty message is shown as correct_phone, and
                        // the button is unlocked again.
                        codeButton.setTextColor(Color.parseColor("#FFBE32"));
                        codeButton.setClickable(true);
                        codeButton.setText(R.string.get_code);
                        Toast.makeText(PhoneForgetPwdActivity.this, R.string.correct_phone, Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Network or stream failures unlock the button the same way and show code_no.
                codeButton.setTextColor(Color.parseColor("#FFBE32"));
                codeButton.setClickable(true);
                codeButton.setText(R.string.get_code);
                Toast.makeText(PhoneForgetPwdActivity.this, R.string.code_no, Toast.LENGTH_LONG).show();
                LogUtil.e("RegisterActivity loadData onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.d("RegisterActivity loadData onSubscribe.");
            }

        });
    }


    /**
     * An inner class that reaches codeButton of the enclosing activity directly, so it has to be
     * built after initViews has assigned codeButton.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setTextColor(Color.parseColor("#676970"));
            codeButton.setClickable(false);
            // Shows whole seconds left using integer division. For example, 59,400 ms shows "(59)
            // ", and every tick keeps the button grey and unclickable.
            codeButton.setText("(" + millisUntilFinished / 1000 + ") ");
        }

        @Override
        public void onFinish() {
            codeButton.setTextColor(Color.parseColor("#FFBE32"));
            // Restores the available color and a fixed retry label, and makes the button clickable
            // again so a new code can be requested.
            codeButton.setText("重新获取");
            codeButton.setClickable(true);
        }
    }

}
