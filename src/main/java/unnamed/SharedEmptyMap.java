package unnamed;

import java.util.Map;

/** The shared empty map under its obfuscated name (EmptyMap.INSTANCE). */
public final class SharedEmptyMap {
    public static final Map e = EmptyMap.INSTANCE;
}
