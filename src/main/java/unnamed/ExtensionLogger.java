package unnamed;

import android.util.Log;

/** Logs window extension messages at debug level. */
public final class ExtensionLogger {
    public static final ExtensionLogger instance = new ExtensionLogger();

    public final void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
