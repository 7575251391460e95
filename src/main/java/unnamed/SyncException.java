package unnamed;

import java.io.IOException;

/**
 * A file store write that cannot be made durable: the stream cannot be synced or the rename would
 * cross backends.
 */
public final class SyncException extends IOException {

    public SyncException(String message) {
        super(message);
    }
}
