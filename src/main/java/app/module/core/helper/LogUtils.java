package app.module.core.helper;

import android.util.Log;

/**
 * Debug logging for the app's own messages.
 */
public class LogUtils {

    public static class Logger {

        /**
         * Writes the message to the debug log under the tag; a null message is logged as "null".
         */
        public static void log(String tag, String message) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
