/*
 * Shows a bottom-aligned choice between picking an image and taking a photo, and passes the pick
 * to the listener. Cancel, like any tap, first dismisses the dialog.
 */
package com.lordavia.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lordavia.commonui.R;

/**
 * Asks where a new picture comes from: the gallery or the camera.
 */
public class ImageSourceDialog extends Dialog implements View.OnClickListener {
    /**
     * Required: onClick calls it for either choice without a null check.
     */
    private final Listener listener;

    public interface Listener {
        void onPickImage();

        void onTakePhoto();
    }

    public ImageSourceDialog(Context context, Listener listener) {
        super(context, R.style.default_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_image_source_account);
        findViewById(R.id.tv_pick_image).setOnClickListener(this);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void display() {
        // The gravity is set on every display, before show, so the dialog opens at the bottom.
        // getWindow is checked because it may return null.
        if (getWindow() != null) getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes for every button. Cancel matches neither branch below, so it only
        // closes.
        dismiss();
        if (v.getId() == R.id.tv_pick_image) {
            listener.onPickImage();
        } else if (v.getId() == R.id.tv_take_photo) {
            listener.onTakePhoto();
        }
    }
}
