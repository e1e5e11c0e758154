/*
 * Static pass-throughs to android.util.Log with the caller's tag: log and debug both write at
 * debug level, and info writes at info level.
 */
package unnamed;

import android.util.Log;

/** The app's logging, written through android.util.Log. */
public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
