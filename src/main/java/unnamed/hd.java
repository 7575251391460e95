package unnamed;

import java.io.IOException;

/**
 * A stored data file that cannot be read back; the store replaces it through its corruption
 * handler.
 */
public final class hd extends IOException {

    public hd(String message, Throwable cause) {
        super(message, cause);
    }
}
