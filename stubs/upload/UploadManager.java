// Stand-in for the cloud object-store upload SDK: a file:// target URL (the base URLs the account
// stand-in hands out) gets a copy of the file; the upload runs on the calling thread.
package upload;

import android.net.Uri;

import com.lordavia.commonapi.util.FileUtil;
import com.lordavia.commonapi.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void upload(String url, File file, UploadTask.Listener listener) {
        upload(url, Uri.fromFile(file), listener);
    }

    public void putFile(String url, Uri source, UploadTask.Listener listener) {
        upload(url, source, listener);
    }

    public void upload(String url, Uri source, UploadTask.Listener listener) {
        Uri target = Uri.parse(url);
        try (InputStream in = "file".equals(source.getScheme()) || source.getScheme() == null
                ? new FileInputStream(source.getPath())
                : FileUtil.appContext().getContentResolver().openInputStream(source)) {
            if (!"file".equals(target.getScheme()) || in == null) throw new IllegalArgumentException("no store for " + url);
            FileUtil.copy(in, new File(target.getPath()));
        } catch (Exception e) {
            LogUtil.error("upload " + url, e);
            listener.onError();
            return;
        }
        listener.onProgress(100);
        listener.onComplete();
    }
}
