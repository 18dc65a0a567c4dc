// Stand-in for the uCrop image cropper (com.yalantis:ucrop, whose served build needs the old support
// library): crops the centre square of the picture, scaled down to the asked size.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    static final String EXTRA_INPUT = "ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_MAX_SIZE = "ucrop.MaxSize";
    static final String EXTRA_FORMAT = "ucrop.Format";

    private final Intent intent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop crop = new UCrop();
        crop.intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT_URI, destination);
        return crop;
    }

    /** Only square crops are made. */
    public UCrop withAspectRatio(float x, float y) {
        return this;
    }

    /**
     * Only the smaller size is kept, as the square's side; uCrop keeps width and height as
     * separate limits.
     */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE, Math.min(width, height));
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_FORMAT, options.format.name());
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            this.format = format;
        }

        /**
         * These three setters are ignored here; in uCrop they set the gestures, zoom limit and
         * crop frame of its crop screen.
         */
        public void setAllowedGestures(int scale, int rotate, int all) {
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }

        public void setShowCropFrame(boolean show) {
        }
    }
}
