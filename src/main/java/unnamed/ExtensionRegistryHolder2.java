package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistryHolder2 {
    public static volatile ExtensionRegistryHolder2 cachedRegistry;
    public static final ExtensionRegistryHolder2 EMPTY;

    static {
        ExtensionRegistryHolder2 empty = new ExtensionRegistryHolder2();
        Map emptyMap = Collections.EMPTY_MAP;
        EMPTY = empty;
    }

    /**
     * Double-checked locking on a volatile field. Once set, cachedRegistry is never null again, so
     * the reflective lookup runs at most once. A missing class or a reflection failure yields
     * EMPTY, and that result is cached too, so there is no retry.
     */
    public static ExtensionRegistryHolder2 getInstance() {
        ProtoRuntime protoRuntime = ProtoRuntime.INSTANCE;
        ExtensionRegistryHolder2 result = cachedRegistry;
        if (result == null) {
            synchronized (ExtensionRegistryHolder2.class) {
                result = cachedRegistry;
                if (result == null) {
                    Class registryClass = ExtensionRegistryHolder.extensionRegistryClass;
                    result = null;
                    if (registryClass != null) {
                        try {
                            result = (ExtensionRegistryHolder2) registryClass.getDeclaredMethod("getEmptyRegistry", new Class[0]).invoke(null, new Object[0]);
                        } catch (Exception e) {
                            // falls back to the empty registry below
                        }
                    }
                    if (result == null) {
                        result = EMPTY;
                    }
                    cachedRegistry = result;
                }
            }
        }
        return result;
    }
}
