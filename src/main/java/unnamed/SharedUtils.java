package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared storage helpers: a table of loggers by slot, and opening of convert requests.
 */
public final class SharedUtils {
    public static final Object[] LOGGERS = new Object[8];

    public static void register(int slot, Object logger) {
        synchronized (LOGGERS) {
            LOGGERS[slot] = logger;
        }
    }

    /**
     * Opens the request's input and wraps it in each transform. A File input comes back as a
     * FileHolder that can convert it; a stream input comes back as the plain wrapped stream.
     */
    public static Closeable open(ConvertRequest request) throws IOException {
        Object input = request.input;
        InputStream stream = input instanceof File ? new FileInputStream((File) input) : (InputStream) input;
        InputStream opened = input instanceof File ? stream : null;
        try {
            for (Object transform : request.transforms) {
                stream = (InputStream) ((ListConverter) transform).convert(stream);
            }
        } catch (Throwable t) {
            if (opened != null) {
                try {
                    opened.close();
                } catch (IOException e) {
                    t.addSuppressed(e);
                }
            }
            throw t;
        }
        return input instanceof File ? new FileHolder(stream, request.converter) : stream;
    }
}
