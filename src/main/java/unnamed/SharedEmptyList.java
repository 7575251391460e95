package unnamed;

import java.util.List;

/** The shared empty list under its obfuscated name (EmptyCollections.INSTANCE). */
public final class SharedEmptyList {
    public static final List e = EmptyCollections.INSTANCE;
}
