/*
 * A dialog that explains a permission request and sends the user to this app's page in system
 * settings. The constructor fills the tip and description from HTML strings, makes links in the
 * tip tappable, wires both buttons to onClick, and turns off cancelling by back or outside tap, so
 * the user leaves through a button. OK opens settings and calls onConfirm without dismissing.
 * Cancel dismisses and calls onCancel.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.lordavia.commonui.R;

public class PermissionTipDialog extends Dialog implements View.OnClickListener {
    private PermissionTipListener listener;
    private TextView descView;

    public PermissionTipDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public PermissionTipDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_permission_tip);
        TextView tip = findViewById(R.id.tip_request_permission);
        tip.setText(Html.fromHtml(getContext().getString(com.lordavia.core.R.string.tip_request_permission)));
        descView = findViewById(R.id.desc_read_phone_state);
        descView.setText(Html.fromHtml(getContext().getString(com.lordavia.core.R.string.desc_read_phone_state)));
        // Links parsed from the HTML respond to taps only with LinkMovementMethod set on the view.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.butOK).setOnClickListener(this);
        findViewById(R.id.butCancel).setOnClickListener(this);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void setDescription(CharSequence text) {
        descView.setText(text);
    }

    public void setListener(PermissionTipListener listener) {
        this.listener = listener;
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // NEW_TASK is needed because the dialog's context may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // OK does not dismiss, so the dialog is still showing when the user comes back from
        // settings unless the listener closes it.
        if (v.getId() == R.id.butOK) {
            openAppSettings();
            if (listener != null) listener.onConfirm();
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (listener != null) listener.onCancel();
        }
    }

    public interface PermissionTipListener {
        void onCancel();

        void onConfirm();
    }
}
