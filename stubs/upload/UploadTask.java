// Stand-in for the cloud object-store upload SDK's task callbacks.
package upload;

public class UploadTask {
    public interface Listener {
        void onProgress(int percent);

        void onError();

        void onComplete();
    }
}
