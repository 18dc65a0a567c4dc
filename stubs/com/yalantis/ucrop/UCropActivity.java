// Stand-in for uCrop's crop screen: crops the centre square at once and returns the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int max = in.getIntExtra(UCrop.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        String format = in.getStringExtra(UCrop.EXTRA_FORMAT);
        try (InputStream is = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            if (side > max) square = Bitmap.createScaledBitmap(square, max, max, true);
            try (OutputStream os = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                square.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, os);
            }
            // Only the output Uri is returned; uCrop also puts the crop's size, offsets and aspect
            // ratio in the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            android.util.Log.e("UCropActivity", "crop failed", e);
            // A failed crop ends as RESULT_CANCELED with no error extra; uCrop returns
            // UCrop.RESULT_ERROR and the error.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
