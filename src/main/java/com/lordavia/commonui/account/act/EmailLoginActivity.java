/*
 * Runs the email-and-password sign-in screen. Text watchers keep the login button enabled only
 * while the email contains "@" and the password is non-empty. A login tap checks the fields again,
 * locks the form behind a loading overlay through setFormEnabled(false), then subscribes to
 * AccountManager login. Success finishes with RESULT_OK; every other outcome unlocks the form and
 * shows a toast. The register and forgot-password screens are started for a result through one
 * shared Intent. A successful registration also closes this screen, and the forgot-password screen
 * can hand back an email to fill in.
 */
package com.lordavia.commonui.account.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.LoginingInfo;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.UserAndVipTime;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.view.AutoComplete;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmailLoginActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the register screen's result from the
     * forgot-password screen's result.
     */
    private final static int REQUEST_REGISTER = 1;
    private final static int REQUEST_FORGET = 2;
    private LinearLayout loadLayout;
    private ImageButton clearButton;
    private AutoComplete emailInput;
    private EditText passwordInput;
    private TextView loginButton;
    /**
     * Mirrors the lock state last set by setFormEnabled: false while a login request is running.
     */
    private boolean inputEnabled = true;
    /**
     * One Intent serves both sub-screens; onClick only swaps its target class with setClass before
     * each launch.
     */
    private Intent intent = new Intent();

    /**
     * Must run after initViews, because both watchers use views that initViews assigns.
     */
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
                // Any non-empty email shows the clear button and empty text hides it, so clearing
                // through del_reg also hides it here.
                if (!s.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);

                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Runs on every edit of either field, so the button always reflects both fields
                // together.
                updateLoginButton();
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
                updateLoginButton();
            }
        });
    }

    private void initViews() {
        loadLayout =  findViewById(R.id.load);
        clearButton =  findViewById(R.id.del_reg);
        passwordInput = findViewById(R.id.password_input);
        emailInput =  findViewById(R.id.email_input);
        //获取主题的popBackgroud背景资源，给autorComplete使用
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.uikitColorPopBg});
        int popupbg = a.getResourceId(0, android.R.color.black);//获取主题的背景资源id
        a.recycle();

        // 设置背景
        emailInput.setDropDownBackgroundResource(popupbg);

        loginButton =  findViewById(R.id.login_tv);
        // The button starts non-clickable and only changes when a watcher fires on an edit or
        // setFormEnabled(true) runs, so an untouched form cannot be submitted.
        loginButton.setClickable(false);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        passwordInput.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.reg).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);


    }

    private void login() {
        // Builds the credentials from the raw field text, untrimmed, at the moment of the tap.
        LoginingInfo info = new LoginingInfo(emailInput.getText().toString(), passwordInput.getText().toString(), 3);

        // Only the success path leaves the form locked, because the activity finishes; onError and
        // any non-zero code call setFormEnabled(true) so the user can retry.
        AccountManager.getInstance().login(this, info).subscribe(new Observer<ResponseResult<UserAndVipTime>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.d("LoginActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<UserAndVipTime> responseResult) {

                // Code 0 reports RESULT_OK to the caller and closes; 1111 shows login_no; every
                // other code shows reg_break.
                switch (responseResult.getCode()) {
                    case 0://登录成功
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 1111:
                        setFormEnabled(true);
                        Toast.makeText(EmailLoginActivity.this, R.string.login_no, Toast.LENGTH_LONG).show();

                        break;
                    default:

                        setFormEnabled(true);
                        Toast.makeText(EmailLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                        break;
                }

            }

            @Override
            public void onComplete() {
                LogUtil.d("LoginActivity onSubscribe.");
            }

            @Override
            public void onError(Throwable e) {
                setFormEnabled(true);

                Toast.makeText(EmailLoginActivity.this, R.string.reg_break, Toast.LENGTH_LONG).show();
                LogUtil.e("LoginActivity onError.", e);
            }
        });
    }

    /**
     * Same rule as the submit check in onClick: for example "a@" with password "x" enables, while
     * "abc" with "x" disables. String.valueOf turns a null getText into the text "null", so it
     * cannot throw.
     */
    private void updateLoginButton() {
        boolean enable = true;
        if (!String.valueOf(emailInput.getText()).contains("@")) {


            enable = false;
        }
        if (passwordInput.getText().toString().equals("")) {
            enable = false;
        }
        loginButton.setEnabled(enable);
        loginButton.setClickable(enable);
    }

    /**
     * 解决弹出Edit键盘时触摸其他区域关闭键盘功能
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press-down, hides the keyboard when the touch lies outside the focused EditText,
        // then still dispatches normally so the touched view gets its click.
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
        // Other actions go to the window first; only an event the window does not consume falls
        // back to onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * Re-enabling goes through updateLoginButton rather than forcing the button on, so after a
     * failed login a form that is still invalid keeps its button disabled.
     */
    public void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateLoginButton();

            loginButton.setText(R.string.login);
            emailInput.setEnabled(true);
            passwordInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
            inputEnabled = true;

        } else {
            loginButton.setEnabled(false);
            loginButton.setClickable(false);
            loginButton.setText(R.string.login_send);
            emailInput.setEnabled(false);
            passwordInput.setEnabled(false);
            clearButton.setEnabled(false);

            loadLayout.setVisibility(View.VISIBLE);
            inputEnabled = false;

        }
    }

    //判断是否触摸外部，决定是否取消键盘显示
    public boolean isTouchOutside(View v, MotionEvent event) {
        //点击除输入框区域之外的区域
        if (v != null && (v instanceof EditText)) {
            // The field's window position is compared with the event's x/y. The bounds are strict,
            // so a field at left 40 and width 200 counts x = 100 as inside, while x = 40 or x =
            // 240 counts as outside.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing. A successful registration passes RESULT_OK straight on,
        // so the caller treats the user as signed in.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_REGISTER) {
                setResult(Activity.RESULT_OK);
                finish();
            }else if (requestCode == REQUEST_FORGET) {
                // The forgot-password screen may return an "email" extra. Setting it fires the
                // email watcher, which shows the clear button and re-evaluates the login button.
                String email = data.getStringExtra("email");
                if (!TextUtils.isEmpty(email)) {
                    emailInput.setText(email);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Branches on view id. Clicks on the two input fields match no branch and do nothing here.
        if (view.getId() == R.id.quit) {
            finish();
        } else if (view.getId() == R.id.del_reg) {
            emailInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (view.getId() == R.id.login_tv) {
            // Repeats the updateLoginButton rules so that an invalid form shows correct_num
            // instead of sending a request.
            boolean enable = true;
            if (!String.valueOf(emailInput.getText()).contains("@")) {


                enable = false;
            }
            if (passwordInput.getText().toString().equals("")) {
                enable = false;
            }
            if (enable == false) {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            } else {
                // Locks the form before the request starts, so a second tap cannot start a
                // parallel login.
                setFormEnabled(false);
                login();
            }

        } else if (view.getId() == R.id.reg) {
            intent.setClass(this, EmailRegisterActivity.class);
            startActivityForResult(intent, REQUEST_REGISTER);

        } else if (view.getId() == R.id.forget) {
            intent.setClass(this, ForgetActivity.class);
            startActivityForResult(intent, REQUEST_FORGET);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews calls findViewById, and the watchers must be
        // added after the views exist.
        setContentView(R.layout.activity_login_email);
        initViews();
        addTextWatchers();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
