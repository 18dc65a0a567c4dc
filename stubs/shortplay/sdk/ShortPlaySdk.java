// Stand-in for the short-drama content SDK behind ShortPlayManager: it starts with an app id and
// gives the drama feed fragment, which shows a plain placeholder list of episodes.
package shortplay.sdk;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class ShortPlaySdk {
    private static String appId;

    /** Starts the SDK; an empty app id is refused. */
    public static boolean start(Context context, String id) {
        if (id == null || id.isEmpty()) return false;
        appId = id;
        return true;
    }

    public static boolean isStarted() { return appId != null; }

    /** The drama feed, or null while the SDK is not started. */
    public static Fragment createDramaFeed() {
        return isStarted() ? new DramaFeedFragment() : null;
    }

    public static void stop() { appId = null; }
}
