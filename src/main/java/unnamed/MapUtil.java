package unnamed;

import java.util.Map;

/** Kotlin mapOf under another name; calls MapUtils.mapOf. */
public final class MapUtil {

    public static Map mapOf(KeyValuePair... pairs) {
        return MapUtils.mapOf(pairs);
    }
}
