/*
 * Holds the constant DEFAULT_VALUE, which the static initializer sets to 0.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class SharedCacheHolder {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
