/*
 * Deletes everything under the app's cache directory, depth first, through one shared instance.
 */
package cache;

import com.lordavia.commonapi.util.FileUtil;

import java.io.File;

/**
 * Empties the app's cache directory (the directory itself stays).
 */
public class CacheCleaner {
    private static final CacheCleaner INSTANCE = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        File[] files = FileUtil.appContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) delete(file);
        }
    }

    private void delete(File file) {
        // listFiles returns null for plain files, which ends the recursion; children go first
        // because a directory must be empty before delete succeeds.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // The result is ignored, so a file that cannot be deleted stays behind without notice.
        file.delete();
    }
}
