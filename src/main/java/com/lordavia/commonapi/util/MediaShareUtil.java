/*
 * Opens the system chooser to send one Uri with the MIME type of the chosen ShareType.
 */
package com.lordavia.commonapi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a media file with the system share sheet.
 */
public class MediaShareUtil {

    public enum ShareType {
        Audio("audio/*");

        final String mimeType;

        ShareType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static void share(Context context, Uri uri, ShareType type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the Uri, which it needs to open this app's
        // content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
