package unnamed;

import java.io.Closeable;

/** Kotlin closeFinally under its obfuscated name; calls MapUtils.closeFinally. */
public final class ResourceCloser {

    public static void e(Closeable resource, Throwable cause) {
        MapUtils.closeFinally(resource, cause);
    }
}
