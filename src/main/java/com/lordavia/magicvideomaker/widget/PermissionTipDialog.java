/*
 * A dialog that cannot be cancelled and explains a needed permission, with tip and description
 * texts parsed from HTML string resources. OK opens this app's page in the system settings and
 * reports onConfirm, while the dialog stays open. Cancel dismisses the dialog and reports
 * onCancel. The caller registers a PermissionCallback through setCallback; without one, both
 * buttons still do their own action.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.magicvideomaker.R;

public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private Button okButton;
    private Button cancelButton;
    private PermissionCallback listener;
    private TextView descView;

    /**
     * onConfirm runs after the settings page has been launched and with the dialog still showing;
     * onCancel runs after the dialog is dismissed.
     */
    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }

    public PermissionTipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_permission_tip);
        TextView tipView = findViewById(R.id.tip_request_permission);
        // The resource text is parsed as HTML. Only this tip view gets LinkMovementMethod, so
        // links in it can be tapped, while links in the description stay inert.
        tipView.setText(Html.fromHtml(getContext().getString(R.string.tip_request_permission)));

        descView = findViewById(R.id.desc_read_phone_state);
        descView.setText(Html.fromHtml(getContext().getString(R.string.desc_read_phone_state)));
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 无法按返回键和点击空白处关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setCallback(PermissionCallback callback) {
        this.listener = callback;
    }

    /**
     * This replaces the HTML-parsed description; pass a Spanned to keep formatting.
     */
    public void setDescription(CharSequence text){
        descView.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butOK) {
            // OK does not dismiss the dialog, so it is still showing when the user comes back from
            // settings, and the callback decides what happens next.
            openAppSettings();
            if (listener != null) {
                listener.onConfirm();
            }

        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /**
     * 打开应用的设置页设置权限
     */
    private void openAppSettings() {
        Intent mIntent = new Intent();
        // NEW_TASK lets startActivity work even when the dialog's context is not an Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the standard app-details settings action is used, with a package:
        // URI naming this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri mUri = Uri.fromParts("package", getContext().getPackageName(), null);
            mIntent.setData(mUri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            mIntent.putExtra("com.android.settings.ApplicationPkgName", getContext().getPackageName());
        }
        getContext().startActivity(mIntent);
    }
}
