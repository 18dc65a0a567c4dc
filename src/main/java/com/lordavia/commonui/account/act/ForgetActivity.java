/*
 * Screen that takes an email address, asks the account API to send a password reset mail, and on
 * success replaces the input area with a confirmation naming that address. A tap on the submit
 * view disables the form and shows the wait view through setFormEnabled(false), then
 * sendResetEmail subscribes to the request; the response or error re-enables it through
 * setFormEnabled(true). The inputEnabled flag set there is what onBackPressed checks to block
 * leaving mid-request, and the stored Disposable lets onDestroy cancel a pending reply. The
 * address goes back to the caller as the "email" extra once the confirmation is shown.
 */
package com.lordavia.commonui.account.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.util.LogUtil;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ForgetActivity extends CommonBaseActivity implements View.OnClickListener {
    private AppCompatAutoCompleteTextView emailInput;  //输入框
    private TextView submitTv;  //忘记密码按钮
    private TextView emailOkText;  //完成按钮
    private TextView yesEmailText;  //发送结果提示
    private ImageButton backButton;  //返回按钮
    private ImageButton clearButton; //清空输入框
    private SharedPreferences prefs;
    private LinearLayout okEmailLayout;  // 发送成功后显示
    private LinearLayout loadLayout; // 指示等待的状态视图
    private boolean inputEnabled = true;
    private View inputLayout;
    /**
     * Subscription of the pending reset request, stored in onSubscribe so onDestroy can dispose it
     * and no callback reaches the views of a destroyed screen.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initViews();
        setTitleText(R.string.forget);
        prefs = getSharedPreferences("User", MODE_PRIVATE);
        // Bound after initViews, since the watcher touches clearButton and submitTv, which are
        // null until found.
        bindInputWatcher();
    }

    @Override
    protected void onDestroy() {
        // Disposing cuts the stream, so onNext and onError won't call setFormEnabled or show
        // toasts after the screen is gone.
        if (request != null) request.dispose();
        super.onDestroy();
    }

    //发送重置密码邮箱
    private void sendResetEmail() {
        // The address is read when the request is sent. setFormEnabled(false) has already disabled the
        // field, so it matches what the success text shows later.
        AccountManager.getApiService().forgetPassword(emailInput.getText().toString()).subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeps the handle for onDestroy; it is replaced on each send.
                request = d;
                LogUtil.debug("RegisterActivity onSubscribe.");
            }

            @Override
            public void onNext(ResponseResult<String> result) {
                // setFormEnabled(true) is the idle state here: it re-enables the field and hides the
                // wait view. It runs for every code, so any code other than 0 and 1111 only
                // restores the input, with no message.
                setFormEnabled(true);
                int code = result.getCode();
                switch (code) {
                    case 0:  //成功
                        inputLayout.setVisibility(View.GONE);
                        yesEmailText.setText(Html.fromHtml(getResources().getString(R.string.forget_yes, "<font color=\"#FF4081\">" +
                                emailInput.getText().toString() + "</font>")));
                        okEmailLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1111:  //失败
                        Toast.makeText(ForgetActivity.this, R.string.forget_break, Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network or stream failure restores the form and shows the same message as code
                // 1111.
                setFormEnabled(true);
                Toast.makeText(ForgetActivity.this, R.string.forget_break, Toast.LENGTH_LONG).show();
                LogUtil.v("RegisterActivity onError.", e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("RegisterActivity onSubscribe.");
            }
        });
    }

    private void bindInputWatcher() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the field holds text; every change also
                // re-runs the submit check so the button tracks the field.
                if (!editable.toString().equals("")) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        clearButton = findViewById(R.id.del_reg);
        emailOkText = findViewById(R.id.email_ok_tv);
        yesEmailText = findViewById(R.id.yes_email);
        inputLayout = findViewById(R.id.ll_input);
        okEmailLayout = findViewById(R.id.ok_email);
        okEmailLayout.setVisibility(View.GONE);
        loadLayout = findViewById(R.id.load);
        emailInput = findViewById(R.id.email_input);
        // Resolves the theme attribute to a resource id for the dropdown background; when the
        // theme doesn't set it, the platform black colour is used. The TypedArray is recycled
        // right after reading because it is pooled.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.uikitColorPopBg});
        int resId = a.getResourceId(0, android.R.color.black);
        a.recycle();
        emailInput.setDropDownBackgroundResource(resId);
        submitTv = findViewById(R.id.forget_tv);
        // Submit starts unclickable; updateSubmitState enables it once the field holds text.
        submitTv.setClickable(false);
        clearButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        emailOkText.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Switches between the idle form and the sending state. Disabled turns off submit, field and
     * clear button, swaps the submit label to the sending text and shows the wait view. Enabled
     * recomputes the submit state from the current text rather than forcing it on, so an empty
     * field still leaves it off.
     */
    private void setFormEnabled(boolean enabled) {
        if (enabled) {
            updateSubmitState();
            submitTv.setText(R.string.submit);
            emailInput.setEnabled(true);
            clearButton.setEnabled(true);
            loadLayout.setVisibility(View.GONE);
            inputEnabled = true;
        } else {
            submitTv.setEnabled(false);
            submitTv.setClickable(false);
            submitTv.setText(R.string.submit_send);
            emailInput.setEnabled(false);
            clearButton.setEnabled(false);
            loadLayout.setVisibility(View.VISIBLE);
            inputEnabled = false;
        }
    }

    /**
     * Submit is enabled and clickable exactly when the field is non-empty: "" disables it, "a"
     * enables it. No address format check is made here.
     */
    private void updateSubmitState() {
        String accountInput = emailInput.getText().toString();
        if (!TextUtils.isEmpty(accountInput)) {
            submitTv.setEnabled(true);
            submitTv.setClickable(true);
        } else {
            submitTv.setEnabled(false);
            submitTv.setClickable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight (inputEnabled false), back presses are ignored so the user
        // waits for the reply.
        if (!inputEnabled) {
            return;
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The result carries the address, under the "email" key, only after a successful send.
        // Otherwise the screen closes with no result set.
        if (v.getId() == R.id.back) {
            if (okEmailLayout.getVisibility() == View.VISIBLE) {
                setResult(RESULT_OK, new Intent().putExtra("email", emailInput.getText().toString()));
            }
            finish();
        } else if (v.getId() == R.id.del_reg) {
            emailInput.setText("");
            clearButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.forget_tv) {
            // The text is checked again here and correct_num is shown if it is empty.
            if (!TextUtils.isEmpty(emailInput.getText().toString())) {
                // The form is disabled before the request starts, so the field cannot change while
                // the address is read and sent.
                setFormEnabled(false);
                sendResetEmail();
            } else {
                Toast.makeText(this, R.string.correct_num, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.email_ok_tv) {
            // Sets RESULT_OK with the current address whatever the confirmation state is.
            String email = emailInput.getText().toString();
            setResult(RESULT_OK, new Intent().putExtra("email", email));
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down, the keyboard is hidden when the focused view is an EditText and the
        // touch lands outside it; the event still goes through normal dispatch.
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
        // Other actions skip super and go to the window first, then to the activity's onTouchEvent
        // when no view handled them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true when the event lies outside the view's window rectangle, false for a null or
     * non-EditText view. Bounds are strict: a view at (40, 200) sized 300 by 60 gives right 340
     * and bottom 260, so a touch at (100, 230) is inside and one at (100, 260) counts as outside.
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
}
