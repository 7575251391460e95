// Stand-in for the Flutter engine's Dart executor: holds the messenger that carries channel messages; the Dart code is played by a host.
package unnamed;

import android.util.Log;

import java.util.List;

/**
 * Runs one Dart entrypoint per engine. No Dart code runs here: the entrypoint and its arguments
 * are recorded, and the Dart side is whoever registers on messenger.
 */
public final class DartRunner {
    public final ChannelMessenger messenger = new ChannelMessenger();
    public DartEntrypoint entrypoint;
    public List arguments;

    /**
     * Only the first entrypoint runs; a later one is logged and ignored.
     */
    public void executeEntrypoint(EntrypointSpec spec, List arguments) {
        if (this.entrypoint != null) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
            return;
        }
        this.entrypoint = spec.entrypoint;
        this.arguments = arguments;
    }
}
