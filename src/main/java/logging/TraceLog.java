/*
 * Writes debug-level messages to logcat under the fixed tag TraceLog.
 */
package logging;

import android.util.Log;

public class TraceLog {

    public static void log(String message) {
        Log.d("TraceLog", message);
    }
}
