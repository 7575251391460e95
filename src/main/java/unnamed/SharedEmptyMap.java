package unnamed;

import java.util.Map;

/** The shared empty map under another name (EmptyMap.INSTANCE). */
public final class SharedEmptyMap {
    public static final Map e = EmptyMap.INSTANCE;
}
