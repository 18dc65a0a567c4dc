/*
 * Provides app storage locations and copies files into the system media store. A media store path
 * is read from shared preferences and defaults to the app name on first use. Temp and cache
 * folders sit under one cache subdirectory, and audio sits under an external-storage folder tree.
 * saveOldAudios runs a one-time migration: it gathers files from the audio folder and three legacy
 * folders, inserts each through MediaFileUtils, deletes it, then sets a preference flag so later
 * calls return early.
 */
package com.lordavia.magicvideomaker.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.lordavia.magicvideomaker.MvLog;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStorage {
    public static final String videoIconDirName = "VideoIconDir";
    /**
     * Shared parent name for both the temp and cache folders, resolved through
     * MediaFileUtils.getCacheSubDir.
     */
    private static final String videoDirName = "videoDir";

    /**
     * 获取媒体库保存路径，默认使用应用名称
     */
    public static String getMediaStorePath() {
        SharedPreferences sp = MagicVideoMakerApp.getContext().getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE);
        String path = sp.getString("KEY_MEDIA_STORE_PATH", null);
        // A null result means the key was never written, so the app-name string becomes the stored
        // default and later calls read it back.
        if (path == null) {
            path = MagicVideoMakerApp.getContext().getResources().getString(R.string.app_name_common);
            sp.edit().putString("KEY_MEDIA_STORE_PATH", path).apply();
        }
        return path;
    }

    /**
     * 获取视频临时目录
     */
    public static File getVideoTempDir(Context context) {
        File dir = MediaFileUtils.getCacheSubDir(context, videoDirName);
        File file = new File(dir, "videoTemp");

        // mkdir creates only this last level, so it relies on the directory from getCacheSubDir;
        // the File is returned whether or not mkdir succeeds.
        if (file.exists() && file.isDirectory()) {
            return file;
        } else {
            file.mkdir();
            return file;
        }
    }

    /**
     * 获取视频缓存目录
     */
    public static File getVideoCacheDir(Context context) {
        File dir = MediaFileUtils.getCacheSubDir(context, videoDirName);
        File file = new File(dir, "VideoCache");

        // Same steps as the temp folder, but for the sibling folder "VideoCache" under the same
        // parent.
        if (file.exists() && file.isDirectory()) {
            return file;
        } else {
            file.mkdir();
            return file;
        }
    }

    /**
     * 获取外部存储的音频文件目录
     */
    public static File getAudioDir(Context context) {
        //获取源文件路径
        File sdDir;

        Environment.getExternalStorageState();
        sdDir = Environment.getExternalStorageDirectory();//获取根目录

        // Each level is created on its own because mkdir makes only one directory, giving
        // <external root>/lordavia/<app name>/Audios.
        File lordaviaDir = new File(sdDir.getAbsoluteFile() + File.separator + "lordavia");
        if (!lordaviaDir.exists()) {
            lordaviaDir.mkdir();
        }

        // The app-name string is also the default media store path, so both places use the same
        // name.
        File mainDir = new File(lordaviaDir, context.getResources().getString(R.string.app_name_common));
        if (!mainDir.exists()) {
            mainDir.mkdir();
        }

        File dir = new File(mainDir, "Audios");
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        } else {
            dir.mkdir();
            return dir;
        }
    }

    /**
     * 保存老版本的文件到ContentResolver
     */
    public static void saveOldAudios() {
        SharedPreferences sp = MagicVideoMakerApp.getContext().getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE);
        // Once the flag is true, the migration is skipped, so repeated calls do no file work.
        if (sp.getBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", false)) {
            return;
        }

        // listFiles returns null for a missing or unreadable folder, which the null check below
        // handles.
        File[] audios = getAudioDir(MagicVideoMakerApp.getContext()).listFiles();
        List<File> audioFileList = new ArrayList<>();
        if (audios != null) {
            for (File f : audios) {
                // Only regular files are taken, and any name containing ".temp" anywhere is
                // skipped; for example, "a.temp.mp3" is excluded.
                if (f.isFile() && !f.getName().contains(".temp")) {
                    audioFileList.add(f);
                }
            }
        }

        //添加倒轉影片製作器文件夾
        File oldFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "倒轉影片製作器");
        // Each legacy folder is checked only if it exists, and its files are added to the same
        // list with the same filter.
        if (oldFolder.exists()) {
            File[] files = oldFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        audioFileList.add(f);
                    }
                }
            }
        }
        File oldFolder2 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "视频倒放助手");
        if (oldFolder2.exists()) {
            File[] files = oldFolder2.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        audioFileList.add(f);
                    }
                }
            }
        }

        File oldFolder3 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "Reverse Video Maker");
        if (oldFolder3.exists()) {
            File[] files = oldFolder3.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && !f.getName().contains(".temp")) {
                        audioFileList.add(f);
                    }
                }
            }
        }

        String albumName = MagicVideoMakerApp.getContext().getString(R.string.app_name_common);
        for (File audioFile : audioFileList) {
            // Each file has its own try, so one failure does not stop the rest; a file is deleted
            // only after its insert returns without an exception.
            try {
                MediaFileUtils.insertVideoFromFile(audioFile, MagicVideoMakerApp.getContext(), albumName, getMediaStorePath());
                MediaFileUtils.deleteRecursively(audioFile);    //删除音频文件
            } catch (Exception e) {
                MvLog.logError("saveOldAudioToContentResolver error.", e);
            }
        }

        // The flag is set after the loop even if some inserts failed, so those files are not
        // retried.
        sp.edit().putBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", true).apply();
    }

    /**
     * 保存文件到媒体库
     */
    public static Uri saveToMediaStore(File videoFile) throws Exception {
        // Uses the same album name and media store path as the migration, but exceptions go to the
        // caller instead of being logged.
        String albumName = MagicVideoMakerApp.getContext().getString(R.string.app_name_common);
        return MediaFileUtils.insertVideoFromFile(videoFile, MagicVideoMakerApp.getContext(), albumName, getMediaStorePath());   //加入到系统里
    }
}
