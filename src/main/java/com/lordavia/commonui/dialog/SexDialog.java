/*
 * Shows a bottom-aligned list of man, woman and secret. The choice is mapped to 0, 1 or -1 and
 * handed to UserInfoActivity.updateUser, which does the saving. The dialog holds that activity so
 * it can call back into it.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonui.R;
import com.lordavia.commonui.account.act.UserInfoActivity;

/**
 * Picks the user's sex (0 man, 1 woman, -1 secret) and saves it through the profile screen.
 */
public class SexDialog extends Dialog implements View.OnClickListener {
    /**
     * A concrete UserInfoActivity, not any Context, because onClick calls its updateUser.
     */
    private final UserInfoActivity activity;

    public SexDialog(UserInfoActivity activity) {
        super(activity, R.style.default_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_sex_account);
        findViewById(R.id.tv_man).setOnClickListener(this);
        findViewById(R.id.tv_women).setOnClickListener(this);
        findViewById(R.id.tv_secret).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void display() {
        if (getWindow() != null) getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    @Override
    public void onClick(View v) {
        // Closed first for every button. Cancel falls into the final else and returns without
        // saving.
        dismiss();
        int sex;
        if (v.getId() == R.id.tv_man) {
            sex = 0;
        } else if (v.getId() == R.id.tv_women) {
            sex = 1;
        } else if (v.getId() == R.id.tv_secret) {
            sex = -1;
        } else {
            return;
        }
        User2 user = AccountManager.getUserManager().getUser();
        // Nothing is sent when there is no stored user or the pick equals the current value; for
        // example, choosing woman (1) when getE_sex() is already 1 only closes the dialog.
        // Otherwise the sex goes in the fourth slot of updateUser.
        if (user != null && user.getE_sex() != sex) activity.updateUser(null, null, null, sex, null);
    }
}
