/*
 * A general confirm dialog with an optional title, an OK button, a cancel button and a star image.
 * Each setter fills in its view and makes it visible, so parts that are never set keep the
 * visibility given by the layout. Both buttons send their clicks to this dialog's own onClick,
 * which dismisses the dialog and then calls the listener the caller stored for that button.
 * Configure it through the setters before show().
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.magicvideomaker.R;

public class DefaultDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private ImageView starView;
    /**
     * Caller listeners are kept here rather than set on the buttons, so the dialog can dismiss
     * itself before forwarding the click.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public DefaultDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public DefaultDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_default_layout);
        titleView = findViewById(R.id.tvTitle);
        okButton = findViewById(R.id.butOK);
        cancelButton = findViewById(R.id.butCancel);
        starView = findViewById(R.id.dlgIvFiveStar);

        // The dialog itself stays the buttons' click listener; the setters only replace the stored
        // caller listener, so dismissing is never lost.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showStar() {
        // The star is shown only on request; there is no call here that hides it again.
        starView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setOkButton(@StringRes int textId, View.OnClickListener listener) {
        okButton.setText(textId);
        okButton.setVisibility(View.VISIBLE);
        // A null listener is allowed: the button then only dismisses the dialog.
        okListener = listener;
    }

    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
    }

    public void setCancelButton(@StringRes int textId, View.OnClickListener listener) {
        cancelButton.setText(textId);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
    }

    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The button is chosen by view id. The dialog is dismissed before the caller's listener
        // runs, so that listener sees it already closed. Clicks from any other id do nothing.
        if (v.getId() == R.id.butOK) {
            dismiss();
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v.getId() == R.id.butCancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
    }
}
