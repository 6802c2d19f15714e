/*
 * Writes a message at debug level to the Android log under the given tag.
 */
package app.filter.util;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
