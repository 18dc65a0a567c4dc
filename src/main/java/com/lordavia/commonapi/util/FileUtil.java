/*
 * Gathers the file helpers the library shares: the application context, cache subfolders, copying,
 * and name and size lookup for a Uri. Most helpers reach the context through appContext, so they
 * need no Context argument.
 */
package com.lordavia.commonapi.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** The running application's context. */
    public static Context appContext() {
        // Reads the current application from the platform's ActivityThread by reflection; any
        // failure becomes IllegalStateException, so callers see one exception type.
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** A directory under the app's cache, created when missing. */
    public static File getTempDir(String name) {
        File dir = new File(appContext().getCacheDir(), name);
        // mkdirs returns false when the folder already exists; that result is ignored, so the call
        // only makes sure the folder is there.
        dir.mkdirs();
        return dir;
    }

    public static boolean deleteFile(File file) {
        // False for null, or when the delete fails.
        return file != null && file.delete();
    }

    public static boolean copyFile(String from, String to) {
        // The input stream closes here and copy closes the output; an IOException from either is
        // logged and becomes false.
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, new File(to));
        } catch (IOException e) {
            LogUtil.error("copyFile", e);
            return false;
        }
    }

    /** Writes the stream to the file, creating its directory. */
    public static boolean copy(InputStream in, File to) throws IOException {
        // Creates missing parent folders, so a fresh path such as cache/x/y.mp3 can be written.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to)) {
            // Copies in 8 KB chunks until read reports the end of the stream.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return true;
    }

    /** Name and size of a file or content Uri. */
    public static FileInfo getFileInfo(Uri uri, Context context) {
        // Content Uris are looked up through the resolver's openable columns; any other Uri is
        // taken as a file path.
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                    // A missing name column falls back to the Uri's last path segment, and a
                    // missing size column to 0.
                    return new FileInfo(nameIndex < 0 ? uri.getLastPathSegment() : c.getString(nameIndex),
                            sizeIndex < 0 ? 0 : c.getLong(sizeIndex));
                }
            } catch (RuntimeException e) {
                LogUtil.error("getFileInfo", e);
            }
            // Reached when the query returns no row or throws, so the size is 0 in that case.
            return new FileInfo(uri.getLastPathSegment(), 0);
        }
        // A Uri with no path part is used whole as the path; File.length gives 0 for a file that
        // doesn't exist.
        File f = new File(uri.getPath() == null ? uri.toString() : uri.getPath());
        return new FileInfo(f.getName(), f.length());
    }

    public static class FileInfo {
        private final String name;
        private final long size;

        FileInfo(String name, long size) {
            this.name = name;
            this.size = size;
        }

        public String getName() { return name; }
        public long getSize() { return size; }
    }
}
