/*
 * Shows the account security screen and lets a signed-in user delete their account after two
 * confirmations. onCreate inflates the layout and wires clicks in initViews. Tapping delete opens
 * a DefaultDialog, whose positive button opens a second warning AlertDialog, and only that
 * dialog's ok button calls deleteAccount. deleteAccount shows the loading view and asks
 * AccountManager to write off the account. A zero result code logs out and closes the screen; any
 * other code or an error keeps the user here with a failure toast.
 */
package com.lordavia.commonui.account.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.CommonBaseActivity;
import com.lordavia.commonui.R;
import com.lordavia.commonui.dialog.DefaultDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class UserSecurityActivity extends CommonBaseActivity implements View.OnClickListener {

    private View loadingView;

    /**
     * The loading view is hidden on every outcome: at the end of onNext for both success and
     * failure, and in onError.
     */
    private void deleteAccount() {
        loadingView.setVisibility(View.VISIBLE);
        AccountManager.getInstance().writeOff().subscribe(new Observer<ResponseResult<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseResult<String> result) {
                // A code of 0 counts as success. Logout runs before finish, so the local session
                // is cleared before the screen closes.
                if (result.getCode() == 0) {
                    AccountManager.getInstance().logout();
                    Toast.makeText(UserSecurityActivity.this, R.string.write_off_yes, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(UserSecurityActivity.this, R.string.write_off_no, Toast.LENGTH_LONG).show();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(UserSecurityActivity.this, R.string.write_off_no, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        View tvDelete = findViewById(R.id.delete_account);
        tvDelete.setOnClickListener(this);
        // With no signed-in user there is no account to delete, so the delete entry is hidden.
        // This is checked once, when the views are set up in onCreate.
        if (AccountManager.getInstance().getUser() == null) {
            tvDelete.setVisibility(View.GONE);
        }
        // deleteAccount uses this view. It is assigned here in onCreate, before any click can
        // reach deleteAccount.
        loadingView = findViewById(R.id.load);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.delete_account) {
            Dialog dialog = new DefaultDialog(this, getResources().getString(R.string.is_write_off), new DefaultDialog.OnDialogButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    // The warning dialog puts the cancel label on the positive button and ok on
                    // the negative one, so deletion is confirmed through the negative slot. The
                    // text colours come from inline font tags parsed by Html.fromHtml.
                    new AlertDialog.Builder(UserSecurityActivity.this, R.style.uikit_warm_dialog_theme)
                            .setTitle(Html.fromHtml("<font color=\"#E62121\">" + getString(R.string.warning) + "</font>"))
                            .setMessage(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.warning_write_off) + "</font>"))
                            .setIcon(R.drawable.warning)
                            .setPositiveButton(Html.fromHtml("<font color=\"#056de8\">" + getString(R.string.cancel) + "</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setNegativeButton(Html.fromHtml("<font color=\"#696868\">" + getString(R.string.ok) + "</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteAccount();
                                }
                            })
                            .create()
                            .show();
                }

                @Override
                public void onNegativeClick() {
                }
            });
            // An outside tap closes the first dialog without calling either listener method, so
            // nothing further happens.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_security);
        setToolbarTitle(R.string.user_security);
        initViews();
    }
}
