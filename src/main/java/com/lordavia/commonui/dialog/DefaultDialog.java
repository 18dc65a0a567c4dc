/*
 * A two-button confirmation dialog with an optional title, message and star image. Every
 * constructor funnels into the title-and-listener one, which inflates the layout and calls
 * initViews to find the views and attach the button handlers. A button click first dismisses the
 * dialog when dismissOnClick is true, then calls the matching listener method if one is set. The
 * setters change text, visibility and the listener after construction, and rely on initViews
 * having already found the views.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lordavia.commonui.R;

public class DefaultDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;
    /**
     * Defaults to true, so a button tap closes the dialog before the listener runs. With false the
     * dialog stays open and the listener must close it.
     */
    private boolean dismissOnClick = true;
    private OnDialogButtonClickListener listener;
    private String titleText;
    private View divider;
    private ImageView starView;

    public DefaultDialog(Context context) {
        this(context, null, null);
    }

    public DefaultDialog(Context context, String title, OnDialogButtonClickListener listener) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.dialog_default);
        titleText = title;
        this.listener = listener;
        initViews();
    }

    public DefaultDialog(Context context, OnDialogButtonClickListener listener) {
        this(context, null, listener);
    }

    /**
     * The title resource is turned into a string through the context, because the delegating
     * this(...) call must come first in the constructor.
     */
    public DefaultDialog(Context context, int idTitle, OnDialogButtonClickListener listener) {
        this(context, context.getResources().getString(idTitle), listener);
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        negativeButton = findViewById(R.id.no);
        positiveButton = findViewById(R.id.yes);
        divider = findViewById(R.id.line);

        // A null or empty title leaves the title view as the layout defines it; only a non-empty
        // title is written and shown. For example, DefaultDialog(context) passes null, so no title
        // is set.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        starView = findViewById(R.id.dlgIvFiveStar);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss runs before the callback, so a listener that opens another dialog
                // opens it after this one is gone. The account deletion flow relies on this.
                if (dismissOnClick) dismiss();
                if (listener != null) listener.onPositiveClick();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) dismiss();
                if (listener != null) listener.onNegativeClick();
            }
        });
    }

    /**
     * 隐藏“否”按钮，同时隐藏分割线
     */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setNegativeText(@StringRes int resId) {
        negativeButton.setText(resId);
    }

    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setPositiveText(@StringRes int resId) {
        positiveButton.setText(resId);
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    public void setMessage(@StringRes int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the star image and moves the title text to the start edge. It does not make the title
     * visible, so the alignment only matters once a title is set.
     */
    public void showFiveStar() {
        starView.setVisibility(View.VISIBLE);
        titleView.setGravity(Gravity.START);
    }

    /**
     * Writes into the layout's own title view and makes it visible, instead of setting the window
     * title that Dialog.setTitle normally uses.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Both methods are called after the optional dismiss. Neither is called when the dialog is
     * cancelled by back or by an outside tap.
     */
    public interface OnDialogButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
