package unnamed;

import android.util.Log;

/**
 * Logs a Play services client's connection messages under tag.
 */
public final class ClientLogger {
    public final String tag;

    public ClientLogger(String tag) {
        this.tag = tag;
    }

    public final void log(String message) {
        Log.i(this.tag, message);
    }
}
