package unnamed;

import java.io.IOException;

/**
 * A storage request that cannot be converted as asked.
 */
public final class ConversionException extends IOException {

    public ConversionException(String message) {
        super(message);
    }
}
