/*
 * Converts a request either by calling its converter on the input directly or by opening it
 * through SharedUtils; the shortCircuit flag decides which.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShortCircuitConverter
{
    public boolean shortCircuit;
    
    static {
        new AtomicInteger();
    }
    
    public final Object convert(final ConvertRequest request) throws IOException {
        if (this.shortCircuit) {
            // The direct path never applies transforms, so any request that has some is refused.
            if (!request.transforms.isEmpty()) {
                throw new ConversionException("Short circuit would skip transforms.");
            }
            return request.converter.convert(request.input);
        }
        else {
            // Try-with-resources closes the opened resource on every exit, and only a FileHolder
            // yields a result.
            try (final Closeable closeable = SharedUtils.open(request)) {
                if (closeable instanceof FileHolder) {
                    return ((FileHolder)closeable).get();
                }
                throw new IOException("Not convertible and fallback to pipe is disabled.");
            }
        }
    }
}
