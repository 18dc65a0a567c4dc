/*
 * Wraps Android storage and MediaStore access for the app's media. It picks app-specific
 * directories with an internal private fallback, maps file extensions to MIME types, publishes
 * local video and audio files into the shared MediaStore collections, and lists video and audio
 * entries with optional search and path filters. Publishing runs from a *FromFile method, which
 * reads duration and MIME type with MediaMetadataRetriever, into an *IntoMediaStore method, which
 * inserts a row and then streams the bytes in through copyFileToUri. Queries build a LIKE
 * selection with positional arguments and map each cursor row onto Video or Audio objects. The
 * only shared state is the static extension table, filled once when the class loads.
 */
package com.lordavia.magicvideomaker.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.entry.Audio;
import com.lordavia.magicvideomaker.entry.FileInfo;
import com.lordavia.magicvideomaker.entry.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 媒体文件查询管理类
 */
public class MediaFileUtils {
    /**
     * Keys are lower-case extensions without a dot. Several extensions share one MIME type, such
     * as mp3 and mpga for audio/mpeg, or mov and qt for video/quicktime.
     */
    private final static HashMap<String, String> EXTENSION_TO_MIME = new HashMap();
    /**
     * Selects MediaStore's internal volume in queryVideos and queryAudioFiltered. Any value other
     * than these two constants makes those methods return null.
     */
    public final static int STORAGE_INTERNAL = 0;
    /**
     * Selects the external volume. The query-all methods fetch this volume before the internal
     * one.
     */
    public final static int STORAGE_EXTERNAL = 1;
    //文档目录
    public static String DOCUMENTS_DIR_NAME = "documents";
    //其他目录
    public static String OTHER_DIR_NAME = "other";
    //缓存文件目录
    public static String CACHE_DIR_NAME = "cache";

    static {
        // The table is filled only here. No method in this class adds or removes entries
        // afterwards.
        EXTENSION_TO_MIME.put("avi", "video/x-msvideo");
        EXTENSION_TO_MIME.put("bmp", "image/bmp");
        EXTENSION_TO_MIME.put("gif", "image/gif");
        EXTENSION_TO_MIME.put("jpg", "image/jpeg");
        EXTENSION_TO_MIME.put("mov", "video/quicktime");
        EXTENSION_TO_MIME.put("mp3", "audio/mpeg");
        EXTENSION_TO_MIME.put("mp4", "video/mp4");
        EXTENSION_TO_MIME.put("mpeg", "video/mpeg");
        EXTENSION_TO_MIME.put("mpga", "audio/mpeg");
        EXTENSION_TO_MIME.put("pbm", "image/x-portable-bitmap");
        EXTENSION_TO_MIME.put("pcm", "audio/x-pcm");
        EXTENSION_TO_MIME.put("pgm", "image/x-portable-graymap");
        EXTENSION_TO_MIME.put("pict", "image/pict");
        EXTENSION_TO_MIME.put("png", "image/png");
        EXTENSION_TO_MIME.put("pnm", "image/x-portable-anymap");
        EXTENSION_TO_MIME.put("pntg", "image/x-macpaint");
        EXTENSION_TO_MIME.put("ppm", "image/x-portable-pixmap");
        EXTENSION_TO_MIME.put("qt", "video/quicktime");
        EXTENSION_TO_MIME.put("ra", "audio/x-pn-realaudio");
        EXTENSION_TO_MIME.put("ras", "image/x-cmu-raster");
        EXTENSION_TO_MIME.put("snd", "audio/basic");
        EXTENSION_TO_MIME.put("txt", "text/plain");
        EXTENSION_TO_MIME.put("tiff", "image/tiff");
        EXTENSION_TO_MIME.put("wav", "audio/x-wav");
        EXTENSION_TO_MIME.put("wbmp", "image/vnd.wap.wbmp");

        EXTENSION_TO_MIME.put("pdf", "application/pdf");

        EXTENSION_TO_MIME.put("3gp", "video/3gpp");
        EXTENSION_TO_MIME.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        EXTENSION_TO_MIME.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        EXTENSION_TO_MIME.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        EXTENSION_TO_MIME.put("doc", "application/msword");
        EXTENSION_TO_MIME.put("xls", "application/vnd.ms-excel");
        EXTENSION_TO_MIME.put("ppt", "application/vnd.ms-powerpoint");
        EXTENSION_TO_MIME.put("zip", "application/zip");
    }

    /**
     * Returns dir for the specified path. Create if the folder doesn't exist
     *
     * @param mContext 上下文
     * @param path     Path to directory
     * @param dir      Dir name
     * @return File
     */
    public static File getOrCreateSubDir(Context mContext, String path, String dir) {
        // getStorageDir returns only an existing directory: the external one is checked for
        // existence, and the internal one comes from getDir. A single-level mkdir is therefore
        // enough.
        File file = new File(getStorageDir(mContext, path), dir);
        if (!file.exists() || !file.isDirectory()) {
            // The result of mkdir is not checked. The File is returned whatever mkdir reports.
            file.mkdir();
        }

        return file;
    }

    /**
     * 获取应用的内置目录
     *
     * @param context
     * @param type
     * @return
     */
    private static File getInternalDir(Context context, String type) {
        //以私有模式获取目录
        File file = context.getDir(type, Context.MODE_PRIVATE);
        // Context.getDir creates the directory when it is missing.
        return file;
    }

    /**
     * 获取路径下的存储目录
     *
     * @param context
     * @param path
     * @return
     */
    private static File getStorageDir(Context context, String path) {
        // Tries the app-specific external files directory first. getExternalFilesDir can return
        // null, so an unmounted state, a null result or a missing directory all fall back to the
        // private internal directory of the same name.
        String state = Environment.getExternalStorageState();

        // The literal is the value of Environment.MEDIA_MOUNTED, compared here ignoring case.
        if ("mounted".equalsIgnoreCase(state)) { // isMounted
            File dir = context.getExternalFilesDir(path);

            if (null != dir && dir.exists() && dir.isDirectory()) {
                return dir;
            } else {
                return getInternalDir(context, path);
            }
        } else {
            return getInternalDir(context, path);
        }
    }

    /**
     * 获取存储目录
     * @Deprecated 将被弃用
     * @param mContext
     * @deprecated
     * @return File
     */
    @Deprecated
    public static File getStorageDirLegacy(Context mContext, String path) {
        // Makes the same decision as getStorageDir. It uses the external files directory when
        // storage is mounted and that directory exists, and otherwise the internal private
        // directory.
        String state = Environment.getExternalStorageState();

        if ("mounted".equalsIgnoreCase(state)) {
            File file = mContext.getExternalFilesDir(path);

            if (null != file && file.exists() && file.isDirectory()) {
                return file;
            } else {
                return getInternalDir(mContext, path);
            }
        } else {
            return getInternalDir(mContext, path);
        }
    }

    /**
     * Returns sub dir for cache directory. Create if the folder doesn't exist
     *
     * @param mContext
     * @param path
     * @return File
     */
    public static File getCacheSubDir(Context mContext, String path) {
        // Resolves the path under getCacheDirectory, which prefers the external cache and
        // otherwise uses an internal private directory named cache. Only the last level is
        // created.
        File dir = new File(getCacheDirectory(mContext), path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * @param mimeType
     * @return
     */
    public static String getExtensionForMimeType(String mimeType) {
        // Linear scan of the table, matching the MIME type ignoring case. HashMap order is
        // unspecified, so a type shared by two extensions, such as audio/mpeg for mp3 and mpga,
        // may return either key. Unknown types and null return null, because
        // equalsIgnoreCase(null) is false.
        Set<Map.Entry<String, String>> entries = EXTENSION_TO_MIME.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> next = it.next();
            String value = next.getValue();
            if (value.equalsIgnoreCase(mimeType)) {
                return next.getKey();
            }
        }
        return null;
    }

    public static String getMimeTypeForExtension(String ext) {
        String mimeType = EXTENSION_TO_MIME.get(ext);
        if (null == mimeType) {
            mimeType = "*/*";
        }
        return mimeType;
    }

    /**
     * 获取缓存目录
     *
     * @param context
     * @return
     */
    private static File getCacheDirectory(Context context) {
        //获取sdcard的状态
        String state = Environment.getExternalStorageState();
        //isMounted
        if ("mounted".equalsIgnoreCase(state)) {
            //通过外部存储的缓存目录获取地址
            File dir = context.getExternalCacheDir();
            // getExternalCacheDir may return null. In that case, as when storage is not mounted,
            // the internal private directory named cache is used instead.
            if (null != dir && dir.exists() && dir.isDirectory()) {
                return dir;
            } else {
                return getInternalDir(context, "cache");
            }
        } else {
            return getInternalDir(context, "cache");
        }
    }

    /**
     * 从文件获取视频 and add it to the mediastore.
     *
     * @param inputFile
     * @param context
     */
    public static Uri insertVideoFromFile(File inputFile, Context context, String artist, String folder) throws IOException {
        // Returns null without touching MediaStore when the file is null or missing.
        if (null == inputFile || !inputFile.exists()) {
            return null;
        }
        // extract video information
        Uri uri = null;
        // The retriever is released in finally, so its resources are freed even when setDataSource
        // rejects the file or the insert throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String inputPath = inputFile.getAbsolutePath();
            retriever.setDataSource(inputPath);
            // The MIME type may be null if the container reports none. It is passed unchanged into
            // the MediaStore row.
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration comes back as null and is stored as 0.
            long duration = durationStr == null ? 0 : Long.parseLong(durationStr);

            // Passes the source file itself. Its bytes are copied into the new MediaStore entry,
            // and nothing here removes the source file.
            uri = insertVideoIntoMediaStore(inputFile, duration, mimeType, context, artist, folder);
        } finally {
            retriever.release();
        }
        return uri;
    }

    /**
     * Runs chmod -R with the given mode on the path through Runtime.exec. It reports success only
     * when the first read of the process's error stream hits end-of-stream, meaning chmod wrote
     * nothing to stderr. A missing path returns false before any process starts, and any
     * IOException from exec or the read also gives false.
     */
    @Deprecated
    private static boolean chmodRecursive(String mode, File path) {
        if (!path.exists()) {// Ensure that the destination file exists.
            return false;
        }

        // Example: mode "755" and path /data/x give the command "chmod -R 755 /data/x".
        String cmd = ("chmod -R " + mode + " " + path.getAbsolutePath());

        boolean result = false;

        Process p = null;

        InputStream is = null;

        Runtime runtime = Runtime.getRuntime();

        try {
            p = runtime.exec(cmd);

            is = p.getErrorStream();

            // Blocks until chmod either writes to stderr or closes it. Any first byte counts as
            // error output.
            int i = is.read();// -1 is end of stream

            if (-1 == i) {
                result = true;
            }
        } catch (IOException e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        return result;
    }

    /**
     * Insert a video into local storage and register it with the MediaStoreProvider
     *
     * @param file
     * @param fileDuration
     * @param fileMimeType
     * @param context
     */
    public static Uri insertVideoIntoMediaStore(final File file, final long fileDuration, final String fileMimeType, final Context context, String artist, String folder) throws IOException {
        // Returns null for a null or missing source. Otherwise it builds one ContentValues row,
        // inserts it, copies the bytes in and returns the new content Uri.
        if (null == file || !file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the location is given as RELATIVE_PATH, and MediaStore picks
            // the actual file path. For example, folder "Clips" gives Movies/Clips.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + folder);
        } else {
            // Before Android 10, the public Movies directory and the folder below it are created
            // by hand, and the absolute target path goes into DATA. A failed mkdirs or mkdir
            // returns null before anything is inserted.
            File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!moviesDir.exists()) {
                if (!moviesDir.mkdirs()) {
                    return null;
                }
            }
            File saveDir = new File(moviesDir.getAbsoluteFile() + File.separator + folder);
            if (!saveDir.exists()) {
                if (!saveDir.mkdir()) {
                    return null;
                }
            }
            // The target keeps the source file's name. For example, clip.mp4 with folder Clips
            // ends up as Movies/Clips/clip.mp4 under the public storage root.
            values.put(MediaStore.MediaColumns.DATA, saveDir.getAbsolutePath() + File.separator + file.getName());
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        // Size comes from the source file. When called from insertVideoFromFile, fileDuration is
        // the retriever's millisecond value, or 0 if none was reported.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileMimeType);
        values.put(MediaStore.Video.VideoColumns.ARTIST, artist);
        values.put(MediaStore.Video.VideoColumns.DURATION, fileDuration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING set to 1 keeps the new item hidden from other apps while its bytes are
            // still being written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // insert may return null. copyFileToUri then throws IOException before opening any stream,
        // so the exception reaches the caller and no row needs removing.
        Uri insertedUri = resolver.insert(uri, values);
        // If the copy fails, copyFileToUri deletes the inserted row and rethrows, so no Uri is
        // returned for a partly written file.
        copyFileToUri(context, insertedUri, file, resolver);
        // Clearing the values makes the update below change only IS_PENDING, without rewriting the
        // other columns.
        values.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Setting the pending flag back to 0 publishes the finished item. Older versions never
            // set the flag, so they need no update.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(insertedUri, values, null, null);
        }
        return insertedUri;
    }

    /**
     * 递归 删除文件和文件夹
     * @param file
     */
    public static void deleteRecursively(File file) {
        // Null or missing inputs are ignored. For a directory, each child is passed depth-first
        // back into this method.
        if (null != file && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
    }

    /**
     * Wraps the path in a File and delegates, so a path that does not exist is simply ignored.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * Any exception from the provider is logged and turned into false. The count of deleted rows
     * is discarded, so true only means no exception occurred, even when nothing matched.
     */
    public static boolean deleteUri(Uri uri, Context context) {
        try {
            context.getContentResolver().delete(uri, null, null);
            return true;
        } catch (Exception e) {
            MvLog.logError("delete " + uri + " faild.", e);
        }
        return false;
    }

    public static void updateUri(Context context, Uri uri, ContentValues values) {
        // Applies the values to whatever rows the Uri addresses, with no selection. Unlike
        // deleteUri, exceptions propagate to the caller.
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * 从文件获取音频，并将其添加到媒体存储库中。
     *
     * @param inputFile 输入文件
     * @param context   上下文
     * @param artist    作者
     * @param folder    音乐的媒体存储目录
     * @return Uri
     * @throws Exception
     */
    public static Uri insertAudioFromFile(final File inputFile, final Context context, String artist, String folder) throws Exception {
        // Returns null without touching MediaStore when the file is null or missing.
        if (null == inputFile || !inputFile.exists()) {
            return null;
        }
        // extract audio information
        Uri uri = null;
        // Follows insertVideoFromFile: the retriever reads the MIME type and duration, and is
        // released in finally whatever happens.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String inputPath = inputFile.getAbsolutePath();
            retriever.setDataSource(inputPath);
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(durationStr);

            uri = insertAudioIntoMediaStore(inputFile, duration, mimeType, context, artist, folder);
        } finally {
            retriever.release();
        }
        return uri;
    }

    /**
     * 将音频插入本地存储并向媒体存储提供者注册
     *
     * @param file         音频文件
     * @param fileDuration 音频时长
     * @param fileMimeType
     * @param context      上下文
     * @param artist       作者
     * @param folder       文件保存的目录
     * @return Uri
     * @throws Exception Exception
     */
    public static Uri insertAudioIntoMediaStore(final File file, final long fileDuration, final String fileMimeType, final Context context, String artist, String folder) throws Exception {
        // Uses the same insert, copy and publish sequence as insertVideoIntoMediaStore, but
        // targets the public Music directory instead of Movies.
        if (null == file || !file.exists()) {
            return null;
        }

        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above, folder "Mixes" for example yields RELATIVE_PATH
            // Music/Mixes.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + folder);
        } else {
            // Older versions create Music and the folder below it by hand, then store the absolute
            // target path in DATA. Failing to create either level returns null with nothing
            // inserted.
            File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (!musicDir.exists()) {
                if (!musicDir.mkdirs()) {
                    return null;
                }
            }
            File saveDir = new File(musicDir.getAbsoluteFile() + File.separator + folder);
            if (!saveDir.exists()) {
                if (!saveDir.mkdir()) {
                    return null;
                }
            }
            values.put(MediaStore.MediaColumns.DATA, saveDir.getAbsolutePath() + File.separator + file.getName());
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, fileMimeType);
        values.put(MediaStore.MediaColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.DURATION, fileDuration);
        // The four flags mark the entry as music and not as a ringtone, notification or alarm.
        // queryAudioFiltered reads the same four columns back.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The item stays pending until the copy finishes, and the flag is cleared in the
            // update below.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri insertedUri = resolver.insert(uri, values);
        // A null insertedUri or a failed copy ends in IOException. On a failed copy the inserted
        // row is deleted first.
        copyFileToUri(context, insertedUri, file, resolver);
        values.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(insertedUri, values, null, null);
        }
        return insertedUri;
    }

    /**
     * 查询所有视频 包括sdcard上的所有视频文件
     *
     * @param pathFilter   路径过滤
     * @param searchFilter 标题过滤
     * @return List
     */
    public static List<Video> queryAllVideos(String pathFilter, String searchFilter) {
        // External results come first, then internal ones. Each part is sorted newest first by its
        // own query, so the combined list is not sorted by date as a whole. queryVideos returns
        // null only for an unknown type, which these two constants are not.
        List<Video> videos = new ArrayList<Video>();
        List<Video> externals = queryVideos(STORAGE_EXTERNAL, pathFilter, searchFilter);
        if (null != externals) {
            videos.addAll(externals);
        }
        List<Video> internals = queryVideos(STORAGE_INTERNAL, pathFilter, searchFilter);
        if (null != internals) {
            videos.addAll(internals);
        }
        return videos;
    }

    /**
     * 根据参数查询视频
     *
     * @param type         类型
     * @param pathFilter   路径过滤
     * @param searchFilter 标题过滤
     * @return List
     */
    public static List<Video> queryVideos(int type, String pathFilter, String searchFilter) {
        // Maps the storage type to a MediaStore volume. Any other type returns null before
        // querying.
        Uri videoUri;
        ArrayList<String> args = new ArrayList<String>();
        switch (type) {
            case STORAGE_INTERNAL:
                videoUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                break;
            case STORAGE_EXTERNAL:
                videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }
        List<String> projectionList = new ArrayList<>();
        projectionList.add(MediaStore.Video.Media._ID);
        projectionList.add(MediaStore.Video.Media.TITLE);
        projectionList.add(MediaStore.Video.Media.DISPLAY_NAME);
        projectionList.add(MediaStore.Video.Media.DATA);
        // RELATIVE_PATH and ORIENTATION are requested only on Android 10 and above. The row
        // mapping reads ORIENTATION under the same check, so older versions never look up a column
        // that is missing from the cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projectionList.add(MediaStore.Video.Media.RELATIVE_PATH);
            projectionList.add(MediaStore.Video.Media.ORIENTATION);
        }
        projectionList.add(MediaStore.Video.Media.ARTIST);
        projectionList.add(MediaStore.Video.Media.LATITUDE);
        projectionList.add(MediaStore.Video.Media.LONGITUDE);
        projectionList.add(MediaStore.Video.Media.DATA);
        projectionList.add(MediaStore.Video.Media.SIZE);
        projectionList.add(MediaStore.Video.Media.DURATION);
        projectionList.add(MediaStore.Video.Media.DATE_ADDED);
        String[] projection = new String[projectionList.size()];
        projectionList.toArray(projection);

        // The base condition DATA LIKE '%' matches every row with a non-null DATA and gives the
        // later clauses something to join with AND.
        String where = MediaStore.Video.Media.DATA + " LIKE ?";
        args.add("%");
        // A search term must match the title, artist or album. With searchFilter "cat", the
        // selection becomes (DATA LIKE ? AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE
        // ?))), with arguments %, %cat%, %cat%, %cat%.
        if (null != searchFilter && searchFilter.length() > 0) {
            where = "(" + where + " AND ((" + MediaStore.Video.Media.TITLE + " LIKE ?) OR (" + MediaStore.Video.Media.ARTIST + " LIKE ?) OR (" + MediaStore.Video.Media.ALBUM + " LIKE ?)))";
            String matchQuery = "%" + searchFilter + "%";
            args.add(matchQuery);
            args.add(matchQuery);
            args.add(matchQuery);
        }
        // A path filter is a substring match on DATA, and on Android 10 and above also on
        // RELATIVE_PATH. For example, pathFilter "DCIM" adds two %DCIM% arguments on Android 10
        // and above, and one on older versions.
        if (!TextUtils.isEmpty(pathFilter)) {
            where += " and ( " + MediaStore.Video.Media.DATA + " LIKE  ? ";
            args.add("%" + pathFilter + "%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                where += "or " + MediaStore.Video.Media.RELATIVE_PATH + " LIKE ? )";
                args.add("%" + pathFilter + "%");
            } else {
                where += ")";
            }
        }
        // Arguments stay in the order of the ? placeholders they were added for. Any % or _ in the
        // user text keeps its LIKE wildcard meaning, because no ESCAPE clause is given.
        String[] selectionArgs = args.toArray(new String[args.size()]);

        // Uses the application context from MagicVideoMakerApp rather than one supplied by the
        // caller.
        ContentResolver resolver = MagicVideoMakerApp.getContext().getContentResolver();

        // Rows come back sorted by DATE_ADDED descending, newest first. A null cursor yields an
        // empty list.
        Cursor cursor = resolver.query(videoUri, projection, where, selectionArgs, MediaStore.Video.Media.DATE_ADDED + " desc");
        List<Video> videos = new ArrayList<>();
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                        // Rows whose duration is zero or negative are left out of the result.
                        if (duration > 0) {// Discard wrong files.
                            Video video = new Video();

                            // This id, appended to the volume's content Uri, forms the per-item
                            // Uri set below.
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                video.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.ORIENTATION)));
                            }

                            double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE));
                            video.setLatitude(latitude);

                            double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                            video.setLongitude(longitude);

                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                            // DATE_ADDED is stored in seconds, and multiplying by 1000 gives
                            // milliseconds. For example, 1,000 becomes 1,000,000.
                            video.setDateAdded(dateAdded * 1000);

                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            video.setSize(size);

                            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            video.setFilePath(data);

                            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            // The title set on the Video is DISPLAY_NAME, the file name, not the
                            // TITLE column.
                            video.setTitle(displayName);
                            video.setDuration(duration);
                            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
                            video.setArtist(artist);

                            Uri uri = null;
                            // The type was already limited to the two volumes above, so uri is
                            // non-null and every kept row is added.
                            switch (type) {
                                case STORAGE_INTERNAL:
                                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.INTERNAL_CONTENT_URI, id);
                                    break;
                                case STORAGE_EXTERNAL:
                                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                                    break;
                            }
                            if (null != uri) {
                                video.setContentUri(uri);
                                videos.add(video);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column read throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * 将文件内容拷贝到描述器的文件中
     *
     * @param context  上下文
     * @param uri      描述器
     * @param file     文件
     * @param resolver 解析器
     * @throws IOException 异常
     */
    public static void copyFileToUri(Context context, Uri uri, File file, ContentResolver resolver) throws IOException {
        // A null Uri or a missing file fails fast with IOException, before any stream is opened or
        // any row is deleted.
        if (null == uri || null == file || !file.exists()) {
            throw new IOException("saveFileToUri error:uri is null or file not exist!");
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            // The output stream is opened first. If the FileInputStream then fails, its
            // IOException is caught below and the target row is removed.
            os = resolver.openOutputStream(uri);
            is = new FileInputStream(file);
            // The provider may return a null stream. The IOException thrown here is caught by the
            // catch below, so the row is deleted in this case as well.
            if (os == null) {
                throw new IOException("saveFileToUri error:uri is null or file not exist!");
            }

            // Copies in 1 KB chunks until read returns -1. Only len bytes of each chunk are
            // written, so a short last chunk, say 300 bytes, is not padded.
            byte[] buffer = new byte[1024];

            int len;
            while (-1 != (len = is.read(buffer))) {
                os.write(buffer, 0, len);
            }

            os.flush();
        } catch (IOException e) {
            // Deletes the MediaStore entry so a partial copy is not left behind, then rethrows the
            // original exception to the caller.
            deleteUri(uri, context);
            throw e;
        } finally {
            // Close failures are only logged, so they do not replace an exception that is already
            // propagating.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    MvLog.logWarning("fail os close: " + ex.getCause());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    MvLog.logWarning("fail is close: " + ex.getCause());
                }
            }
        }
    }

    /**
     * 查询所有音频文件
     *
     * @param pathFilter   目录过滤
     * @param searchFilter 过滤查询模式
     * @return List
     */
    public static List<Audio> queryAllAudio(String pathFilter, String searchFilter) {
        // Merges results the same way as queryAllVideos: external entries first, then internal
        // ones, each sorted newest first by its own query.
        List<Audio> audios = new ArrayList<Audio>();
        List<Audio> externals = queryAudio(STORAGE_EXTERNAL, pathFilter, searchFilter);
        if (null != externals) {
            audios.addAll(externals);
        }
        List<Audio> internals = queryAudio(STORAGE_INTERNAL, pathFilter, searchFilter);
        if (null != internals) {
            audios.addAll(internals);
        }
        return audios;
    }

    /**
     * 查询音频
     *
     * @param type         类型
     * @param pathFilter   路径过滤
     * @param searchFilter 标题过滤
     * @return List
     */
    public static List<Audio> queryAudio(int type, String pathFilter, String searchFilter) {
        // Passing null extensions selects every audio row instead of filtering by file suffix.
        return queryAudioFiltered(type, null, pathFilter, searchFilter);
    }

    /**
     * 查询音频
     *
     * @param type         类型
     * @param extensions   扩展名 类似mp3等后缀
     * @param pathFilter   路径过滤
     * @param searchFilter 标题过滤
     * @return List
     */
    public static List<Audio> queryAudioFiltered(int type, String[] extensions, String pathFilter, String searchFilter) {
        // Uses the same volume mapping as queryVideos, and unknown types return null.
        Uri audioUri;
        ArrayList<String> args = new ArrayList<String>();
        switch (type) {
            case STORAGE_INTERNAL:
                audioUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                break;
            case STORAGE_EXTERNAL:
                audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }
        List<String> projectionList = new ArrayList<>();
        //指定查询哪些字段
        projectionList.add(MediaStore.Audio.Media._ID);
        projectionList.add(MediaStore.Audio.Media.DISPLAY_NAME);
        projectionList.add(MediaStore.Audio.Media.DATA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projectionList.add(MediaStore.Audio.Media.RELATIVE_PATH);
        }
        projectionList.add(MediaStore.Audio.Media.DATE_ADDED);
        projectionList.add(MediaStore.Audio.Media.TITLE);
        projectionList.add(MediaStore.Audio.Media.ARTIST);
        projectionList.add(MediaStore.Audio.Media.ALBUM);
        projectionList.add(MediaStore.Audio.Media.DURATION);
        projectionList.add(MediaStore.Audio.Media.SIZE);
        projectionList.add(MediaStore.Audio.Media.IS_RINGTONE);
        projectionList.add(MediaStore.Audio.Media.IS_ALARM);
        projectionList.add(MediaStore.Audio.Media.IS_NOTIFICATION);
        projectionList.add(MediaStore.Audio.Media.IS_MUSIC);
        String[] projection = new String[projectionList.size()];
        projectionList.toArray(projection);

        String where;
        // With no extensions, DATA LIKE '%' matches every row that has a DATA value.
        if (null == extensions || 0 == extensions.length) {
            where = MediaStore.Audio.Media.DATA + " LIKE ?";
            args.add("%");
        } else {// 查询扩展名
            // Builds one OR-ed suffix match per extension. For {"mp3", "wav"} the selection is
            // (((DATA LIKE ?) OR (DATA LIKE ?))) AND (DATA NOT LIKE ?), with arguments %.mp3,
            // %.wav and the scratch pattern.
            String mimetypeWhere = "(";
            for (String extension : extensions) {
                args.add("%." + extension);
                // The length check skips the OR before the first term, while the string still
                // holds only the opening parenthesis.
                if (mimetypeWhere.length() > 1) {
                    mimetypeWhere += " OR ";
                }
                mimetypeWhere += "(" + MediaStore.Audio.Media.DATA + " LIKE ?)";
            }
            mimetypeWhere += ")";

            where = "(" + mimetypeWhere + ") AND (" + MediaStore.Audio.Media.DATA + " NOT LIKE ?)";
            // Exclude eSpeak TTS scratch files
            args.add("%espeak-data/scratch%");
        }
        // Search and path filters extend the selection exactly as in queryVideos. Their arguments
        // are appended after any extension arguments, so placeholders and values stay aligned.
        if (null != searchFilter && searchFilter.length() > 0) {
            where = "(" + where + " AND ((" + MediaStore.Audio.Media.TITLE + " LIKE ?) OR (" + MediaStore.Audio.Media.ARTIST + " LIKE ?) OR (" + MediaStore.Audio.Media.ALBUM + " LIKE ?)))";
            String matchQuery = "%" + searchFilter + "%";
            args.add(matchQuery);
            args.add(matchQuery);
            args.add(matchQuery);
        }
        if (!TextUtils.isEmpty(pathFilter)) {
            where += " and (" + MediaStore.Audio.Media.DATA + " LIKE ? ";
            args.add("%" + pathFilter + "%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                where += "or " + MediaStore.Audio.Media.RELATIVE_PATH + " LIKE ? )";
                args.add("%" + pathFilter + "%");
            } else {
                where += ")";
            }
        }

        String[] selectionArgs = args.toArray(new String[args.size()]);

        // do the actual query
        ContentResolver resolver = MagicVideoMakerApp.getContext().getContentResolver();

        // Rows come back newest first by DATE_ADDED. Unlike the video query, rows are not filtered
        // by duration.
        Cursor media = resolver.query(audioUri, projection, where, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " desc");
        List<Audio> audios = new ArrayList<>();
        try {
            if (null != media) {
                if (media.moveToFirst()) {
                    do {
                        String path = media.getString(media.getColumnIndex(MediaStore.Audio.Media.DATA));
                        MvLog.logDebug("DATA:" + path);
                        // On Android 10 and above a non-empty DATA is replaced by RELATIVE_PATH.
                        // filePath then holds the entry's directory relative to the volume, such
                        // as Music/Mixes/, without the file name. An empty DATA is kept as it is.
                        if (!TextUtils.isEmpty(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            //Android 10及以上，使用RELATIVE_PATH替代DATA字段
                            path = media.getString(media.getColumnIndex(MediaStore.Audio.Media.RELATIVE_PATH));
                            MvLog.logDebug("RELATIVE_PATH:" + path);
                        }
                        Audio audio = new Audio();
                        long id = media.getLong(media.getColumnIndex(MediaStore.Audio.Media._ID));
                        audio.setTrackId(id);
                        audio.setTitle(media.getString(media.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                        audio.setSize(media.getLong(media.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                        audio.setDuration(media.getLong(media.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        // DATE_ADDED seconds are scaled to milliseconds and stored as the Audio's
                        // modified date.
                        audio.setDateModified(media.getLong(media.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
                        audio.setFilePath(path);
                        audio.setArtist(media.getString(media.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                        audio.setAlbum(media.getString(media.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        // Each flag column holds 0 or 1, and any non-zero value counts as true.
                        audio.setRingtone(media.getInt(media.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0);
                        audio.setNotification(media.getInt(media.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0);
                        audio.setMusic(media.getInt(media.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0);
                        audio.setAlarm(media.getInt(media.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0);
                        Uri uri = null;
                        // The type is one of the two volumes here, so every row gets a content Uri
                        // and is added.
                        switch (type) {
                            case STORAGE_INTERNAL:
                                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
                                break;
                            case STORAGE_EXTERNAL:
                                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                                break;
                        }
                        if (null != uri) {
                            audio.setContentUri(uri);
                            audios.add(audio);
                        }
                    } while (media.moveToNext());
                }
            }
        } finally {
            if (null != media) {
                media.close();
            }
        }
        return audios;
    }

    /**
     * Reads the display name and size of an openable content Uri by querying all columns and
     * looking only at the first row. Returns null when there is no cursor, no row, or a null
     * display name. A null size becomes an empty string, and any other size keeps the cursor's
     * string form, so 2048 becomes "2048". The cursor is closed in finally.
     */
    public static FileInfo getFileInfo(Uri uri, Context context) {
        FileInfo fileInfo = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (!cursor.isNull(nameIndex)) {
                    fileInfo = new FileInfo();
                    String displayName = cursor.getString(nameIndex);
                    fileInfo.setDisplayName(displayName);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (!cursor.isNull(sizeIndex)) {
                        String fileSize = cursor.getString(sizeIndex);
                        fileInfo.setSize(fileSize);
                    } else {
                        fileInfo.setSize("");
                    }
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return fileInfo;
    }
}
