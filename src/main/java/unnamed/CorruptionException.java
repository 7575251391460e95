package unnamed;

import java.io.IOException;

/**
 * A stored data file that cannot be read back; the store replaces it through its corruption
 * handler.
 */
public final class CorruptionException extends IOException {

    public CorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
