/*
 * Writes debug-level Logcat messages through android.util.Log under the caller's tag.
 */
package privaza.android.baselib.common;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtil {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
