/*
 * A login prompt dialog whose show() displays it only when no other tip dialog is open, the
 * first-start flag in SpHelper is false, the user is not logged in, and at least 24 hours have
 * passed since it last appeared. It shares the static CommonUiHelper.dialogShowing flag with the
 * other tip dialog, setting it after showing and clearing it on any dismissal.
 */
package com.lordavia.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.util.SpHelper;
import com.lordavia.commonui.R;
import com.lordavia.commonui.CommonUiHelper;

public class LoginTipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public LoginTipDialog(@NonNull Context context) {
        super(context, R.style.unstoppable_dialog);
        setContext(context);
        initView();
        // Clearing the flag on every dismissal, from either button or otherwise, lets later tip
        // dialogs show again.
        setOnDismissListener((di)-> resetShowFlag(di));
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void initView() {
        setContentView(R.layout.dialog_login_tip);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.next_time).setOnClickListener(this);
    }


    private static void resetShowFlag(DialogInterface dialogInterface) {
        CommonUiHelper.dialogShowing = false;
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login) {
            AccountManager.getInstance().login(context);
            dismiss();
        } else if (id == R.id.next_time) {
            dismiss();
        }
    }

    @Override
    public void show() {
        if (CommonUiHelper.dialogShowing) return;

        long dialogLastTime = SpHelper.getInstance().getLong("KEY_DIALOG_LOGIN_LAST_TIME");
        // The first-start flag defaults to true, so with no stored value the dialog stays hidden.
        if (SpHelper.getInstance().getBoolean("KEY_IS_FIRST_START_APP", true)) return;
        if (AccountManager.getInstance().isLogin()) return;
        // 每天最多提示一次
        if (System.currentTimeMillis() - dialogLastTime < 86400000L) return;
        // The timestamp is stored before showing, so the 86,400,000 ms (24 hour) window counts
        // from this display.
        SpHelper.getInstance().putLong("KEY_DIALOG_LOGIN_LAST_TIME", System.currentTimeMillis());
        super.show();
        CommonUiHelper.dialogShowing = true;
    }
}
