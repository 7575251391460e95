package unnamed;

import java.io.Closeable;
import java.util.Map;

/** Kotlin map helpers and closeFinally under other names; each calls MapUtils. */
public final class MapHelpers {

    /** mapOf. */
    public static Map l(KeyValuePair... pairs) {
        return MapUtils.mapOf(pairs);
    }

    /** plus: the entries of both maps, those of second winning. */
    public static Map m(Map first, Map second) {
        return MapUtils.plus(first, second);
    }

    /** mapCapacity. */
    public static int k(int expectedSize) {
        return MapUtils.mapCapacity(expectedSize);
    }

    /** closeFinally. */
    public static void c(Closeable resource, Throwable cause) {
        MapUtils.closeFinally(resource, cause);
    }
}
