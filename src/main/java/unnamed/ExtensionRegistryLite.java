/*
 * Provides one shared extension registry, found lazily and cached. The first getInstance call
 * looks for a registry class through ExtensionRegistryHolder and calls its static getEmptyRegistry
 * by reflection. If that fails, it uses EMPTY. Double-checked locking on the volatile field means
 * only one thread does the lookup, and later calls read the cached value without locking.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistryLite {
    public static volatile ExtensionRegistryLite cachedRegistry;
    public static final ExtensionRegistryLite EMPTY;

    static {
        ExtensionRegistryLite empty = new ExtensionRegistryLite();
        Map emptyMap = Collections.EMPTY_MAP;
        EMPTY = empty;
    }

    public static ExtensionRegistryLite getInstance() {
        ProtoRuntime protoRuntime = ProtoRuntime.INSTANCE;
        ExtensionRegistryLite result = cachedRegistry;
        if (result == null) {
            synchronized (ExtensionRegistryLite.class) {
                result = cachedRegistry;
                if (result == null) {
                    Class registryClass = ExtensionRegistryHolder.extensionRegistryClass;
                    result = null;
                    if (registryClass != null) {
                        try {
                            // A static call with no arguments. Any reflective failure leaves
                            // result null, so EMPTY is used below.
                            result = (ExtensionRegistryLite) registryClass.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[0]);
                        } catch (Exception e) {
                            // falls back to the empty registry below
                        }
                    }
                    if (result == null) {
                        result = EMPTY;
                    }
                    // The result is never null here, so after the first call the lookup never runs
                    // again.
                    cachedRegistry = result;
                }
            }
        }
        return result;
    }
}
