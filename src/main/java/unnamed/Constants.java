package unnamed;

import java.util.Map;

/**
 * Other names callers use for the shared empty map: EMPTY_MAP, EMPTY and emptyMap are all
 * EmptyMap.INSTANCE.
 */
public final class Constants extends EmptyMap {
    public static final Map EMPTY_MAP = INSTANCE;
    public static final Map EMPTY = INSTANCE;
    public static final Map emptyMap = INSTANCE;

    private Constants() {
    }
}
