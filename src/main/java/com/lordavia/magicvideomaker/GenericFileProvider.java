package com.lordavia.magicvideomaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GenericFileProvider extends ContentProvider {

    private static String authority;

    /**
     * Uses its authority argument rather than the static field, so callers must pass the same
     * authority the provider was installed with.
     */
    public static Uri getUriForFile(File file, String authority) {
        try {
            Uri fileUri = Uri.fromFile(file);

            // strip the "file://" prefix
            String uriString = fileUri.toString().substring(7);
            String contentPack = "content://";

            Uri contentUri = Uri.parse(contentPack + authority + uriString);

            return contentUri;
        } catch (Exception e) {
            // The fallback adds a slash before the path, so an absolute path yields a double slash
            // after the authority.
            return Uri.parse("content://" + authority + "/" + file.getAbsolutePath());
        }
    }

    /**
     * Maps the openFile mode strings to ParcelFileDescriptor flags. w and wt truncate, wa appends,
     * rw creates but keeps content, and rwt truncates. Any other string, null included, throws
     * IllegalArgumentException rather than FileNotFoundException.
     */
    private static int parseFileMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
    }

    public static void setAuthority(String authority) {
        GenericFileProvider.authority = authority;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // The type comes only from the extension in the URI path; the file itself is never read.
        return getMimeTypeFromFileName(getPathFromUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Records the authority declared for this provider so that getPathFromUri can match
        // incoming URIs. This overwrites any value given earlier through setAuthority.
        authority = info.authority;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String filePath;
        try {
            filePath = getPathFromUri(uri);
        } catch (Exception e) {
            throw new FileNotFoundException("Failed to find uri: " + uri.toString());
        }


        // The mode is parsed before the null check, so an unsupported mode fails with
        // IllegalArgumentException even for a URI under an unknown authority.
        int fileMode = parseFileMode(mode);
        if (filePath == null) {
            throw new FileNotFoundException("No file found: " + filePath);
        }

        File file = new File(filePath);
        if (file.exists()) {
            return ParcelFileDescriptor.open(file, fileMode);
        } else {
            try {
                // A missing file is created only for a writable mode. For r, or when createNewFile
                // returns false, FileNotFoundException is thrown. Parent directories are not
                // created, so a missing parent gives an IOException, which is rethrown as
                // FileNotFoundException.
                if (fileMode != ParcelFileDescriptor.MODE_READ_ONLY && file.createNewFile()) {
                    return ParcelFileDescriptor.open(file, fileMode);
                } else {
                    throw new FileNotFoundException("create file failed : " + filePath);
                }
            } catch (IOException e) {
                throw new FileNotFoundException("create file failed : " + filePath);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String filePath = getPathFromUri(uri);

        String[] cols = projection;
        // A null or empty projection falls back to a fixed column set. ALBUM and ARTIST are never
        // filled and always come back null.
        if (projection == null || projection.length == 0) {
            // Return all columns
            cols = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.ALBUM,
                    MediaStore.Images.Media.ARTIST
            };
        }


        MatrixCursor matrixCursor = new MatrixCursor(cols);

        // An unknown authority, a missing file or a directory each yield an empty cursor that
        // still has the column names, never null.
        if (filePath == null) {
            return matrixCursor;
        }

        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            return matrixCursor;
        }

        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();


        // Example: for /a/b.mp4 the last separator is at 2, so index is 3 and the name is b.mp4. A
        // path with no separator gives index 0, and the whole path is used as the name. A path
        // ending in a separator makes index equal the length and throws.
        int index = filePath.lastIndexOf(File.separatorChar) + 1;
        if (index >= filePath.length()) {
            throw new RuntimeException("No file name specified: " + filePath);
        }

        String name;
        if (index > 0) {
            name = filePath.substring(index);
        } else {
            name = filePath;
        }
        String mimeType = getType(uri);
        long length = file.length();
        long lastModified = file.lastModified();
        // Values are added in projection order because RowBuilder.add fills columns left to right.
        // Unrecognized columns get null so that the row keeps its width.
        for (String col : cols) {
            if (col.equals(MediaStore.MediaColumns.DATA)) {
                rowBuilder.add(filePath);
            } else if (col.equals(MediaStore.MediaColumns.MIME_TYPE)) {
                rowBuilder.add(mimeType);
            } else if (col.equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
                rowBuilder.add(name);
            } else if (col.equals(MediaStore.MediaColumns.SIZE)) {
                if (length >= 0) {
                    rowBuilder.add(length);
                } else {
                    rowBuilder.add(null);
                }
            } else if (col.equals(MediaStore.MediaColumns.DATE_MODIFIED)) {
                // DATE_MODIFIED is reported in seconds, so the milliseconds from File.lastModified
                // are divided by 1000: 5500 becomes 5.
                if (lastModified >= 0) {
                    rowBuilder.add(lastModified / 1000);
                } else {
                    rowBuilder.add(lastModified);
                }
            } else {
                rowBuilder.add(null);
            }
        }


        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private static String getPathFromUri(Uri uri) {
        String uriDir;
        if (!uri.toString().startsWith("content://" + authority)) {
            return null;
        } else {
            uriDir = uri.getPath();
        }
        return uriDir;
    }


    public static String getMimeTypeFromFileName(String filePath) {
        final File file = new File(filePath);
        String name = file.getName();
        final int lastDot = name.lastIndexOf('.');
        if (lastDot != -1) {
            final String extension = name.substring(lastDot + 1);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return "*/*";
    }

}
