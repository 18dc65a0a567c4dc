/*
 * Lets the signed-in user change the nickname. The field starts with the "value" extra. A tap on
 * save trims the text and sends it alone through the user manager's updateUser, passing back the
 * stored sex. A success code stores the returned user and closes the screen with RESULT_OK.
 */
package com.lordavia.commonui.account.act;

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
 * Edits the user's nickname (extra "value" is the current one) and saves it.
 */
public class EditUserActivity extends CommonBaseActivity implements View.OnClickListener {
    /**
     * Read only when save is tapped, so the text sent is whatever is in the field at that moment,
     * not the extra it started with.
     */
    private EditText valueInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_account);
        setTitleBar(R.string.nickname_account);
        valueInput = findViewById(R.id.et_value);
        valueInput.setText(getIntent().getStringExtra("value"));
        // Only the save button is wired here, so onClick does not check which view was tapped.
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The trim means a name of only spaces counts as empty in the check below.
        String name = valueInput.getText().toString().trim();
        User2 user = AccountManager.getUserManager().getUser();
        // Both cases show the same empty-nickname message: an empty name, or no stored user to
        // take the current sex from.
        if (TextUtils.isEmpty(name) || user == null) {
            Toast.makeText(this, R.string.nickname_empty_account, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the nickname slot is filled and the other text slots are null. The current sex is
        // passed back unchanged, and user is known to be non-null here.
        AccountManager.getUserManager().updateUser(null, null, name, null, user.getE_sex(), null).subscribe(new Observer<ResponseResult<User2>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<User2> result) {
                // Only code 0 counts as success. result.getData() replaces the stored user before
                // the screen closes, and the caller learns of the change only through RESULT_OK.
                if (result.getCode() == 0) {
                    AccountManager.getUserManager().saveUser(result.getData());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A non-zero code leaves the screen open with the typed name, so save can be
                    // tapped again.
                    Toast.makeText(EditUserActivity.this, R.string.user_no, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request also leaves the screen open and logs the cause.
                Toast.makeText(EditUserActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                LogUtil.e("EditUserActivity onError.", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
