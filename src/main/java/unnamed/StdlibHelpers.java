package unnamed;

import java.io.Closeable;
import java.util.Map;

/** Kotlin closeFinally and mapOf under another name; each calls MapUtils. */
public final class StdlibHelpers {

    public static void closeFinally(Closeable resource, Throwable cause) {
        MapUtils.closeFinally(resource, cause);
    }

    public static Map mapOf(KeyValuePair... pairs) {
        return MapUtils.mapOf(pairs);
    }
}
