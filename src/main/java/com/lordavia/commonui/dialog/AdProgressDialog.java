/*
 * A themed dialog that inflates the ad progress layout and lets callers set a message, which
 * becomes visible once set. The constructor looks up the message and ad container views. The
 * indeterminate flag is only stored, and show defers to Dialog.show.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.lordavia.commonui.R;

public class AdProgressDialog extends Dialog {

    private TextView messageView;
    private LinearLayout adsView;
    private boolean indeterminate;

    public AdProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public AdProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ad_progress_layout);
        messageView = findViewById(R.id.message);
        adsView = findViewById(R.id.lvAds);
    }

    /**
     * Until one of these setters runs, the message view keeps whatever visibility the layout gives
     * it.
     */
    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    public void show() {
        super.show();
    }
}
