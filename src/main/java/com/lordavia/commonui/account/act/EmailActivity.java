/*
 * Binds or changes the e-mail of the signed-in user. Signed-out visitors are sent to registration
 * before any layout is set. A save tap sends the address through updateUser with the stored sex
 * and shows a spinner until the answer arrives. On success the user is stored and the address is
 * returned to the caller under the "email" key. The skip button just finishes.
 */
package com.lordavia.commonui.account.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * Binds or changes the signed-in user's e-mail (extra "email" prefills it). Signed out, it leads
 * to the e-mail registration instead.
 */
public class EmailActivity extends CommonBaseActivity implements View.OnClickListener {
    private EditText emailInput;
    /**
     * Shown while a save is in flight; onNext and onError both hide it again.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this branch runs, setContentView is never reached and the fields stay null.
        // Finishing right after startActivity keeps this screen out of the back stack.
        if (!AccountManager.getUserManager().isLoggedIn()) {
            startActivity(new Intent(this, EmailRegisterActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_email_account);
        setTitleBar(R.string.email);
        emailInput = findViewById(R.id.email_input);
        loadingView = findViewById(R.id.load);
        String email = getIntent().getStringExtra("email");
        // An empty or missing extra leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(email)) emailInput.setText(email);
        findViewById(R.id.email_save).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Skip closes without setting a result, so the caller sees the default canceled result.
        if (v.getId() == R.id.skip) {
            finish();
            return;
        }
        final String email = emailInput.getText().toString().trim();
        // The only check is that an "@" appears somewhere, so "a@" passes and "name.example.com"
        // does not.
        if (!email.contains("@")) {
            Toast.makeText(this, R.string.correct_email_account, Toast.LENGTH_LONG).show();
            return;
        }
        // There is no null check on user; onCreate only goes on when the user manager reports a
        // login, and the sex is sent back unchanged.
        User2 user = AccountManager.getUserManager().getUser();
        loadingView.setVisibility(View.VISIBLE);
        AccountManager.getUserManager().updateUser(null, null, null, email, user.getE_sex(), null).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<User2> result) {
                loadingView.setVisibility(View.GONE);
                if (result.getCode() == 0) {
                    AccountManager.getUserManager().saveUser(result.getData());
                    Toast.makeText(EmailActivity.this, R.string.user_yes, Toast.LENGTH_LONG).show();
                    // The trimmed address goes back under the same "email" key the screen was
                    // opened with, so the caller can show it without reading the stored user.
                    setResult(RESULT_OK, new Intent().putExtra("email", email));
                    finish();
                } else if (result.getCode() == 1010) {
                    Toast.makeText(EmailActivity.this, R.string.email_registered, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EmailActivity.this, R.string.user_no, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The spinner is hidden on failure as well, so the user can tap save again.
                loadingView.setVisibility(View.GONE);
                Toast.makeText(EmailActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                LogUtil.e("EmailActivity onError.", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
