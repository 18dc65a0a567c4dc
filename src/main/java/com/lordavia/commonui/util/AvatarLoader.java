/*
 * Chooses an avatar bitmap in order: a local file path, then the uploaded image name joined to the
 * configured head base URL, then the bundled default head. It also gives a folder for stored heads
 * and a JPEG encoder for bitmaps. All methods are static, and decoding runs on the calling thread.
 */
package com.lordavia.commonui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shows a user's avatar: the local copy, else the uploaded image, else the default head.
 */
public class AvatarLoader {
    public static File getHeadDir() {
        File dir = new File(FileUtil.appContext().getFilesDir(), "head");
        // The result of mkdirs is ignored; it is false when the folder already exists, and the
        // File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static void load(User2 user, Context context, ImageView view) {
        Bitmap bitmap = null;
        if (user != null && !TextUtils.isEmpty(user.getHead_portrait())) {
            // head_portrait is read as a local file path. decodeFile gives null for a missing or
            // unreadable file, which lets the next source be tried.
            bitmap = BitmapFactory.decodeFile(user.getHead_portrait());
        }
        if (bitmap == null && user != null && !TextUtils.isEmpty(user.getE_image())) {
            // The stored name is appended directly to the configured base, so the base must end
            // with whatever separator the name expects.
            String url = AccountManager.getInstance().getConfig().getHuaweiHeadBaseBosUrl() + user.getE_image();
            Uri uri = Uri.parse(url);
            // Only a file-scheme result is decoded here. Any other scheme leaves bitmap null, and
            // the default head is shown.
            if ("file".equals(uri.getScheme())) bitmap = BitmapFactory.decodeFile(uri.getPath());
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.default_head_account);
        }
    }

    /**
     * Same as load; both names lead to the same lookup.
     */
    public static void loadAvatar(User2 user, Context context, ImageView view) {
        load(user, context, view);
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any transparency. The bitmap must be non-null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
