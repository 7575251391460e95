package unnamed;

import java.util.List;

/** The shared empty list under another name (EmptyCollections.INSTANCE). */
public final class SharedEmptyList {
    public static final List e = EmptyCollections.INSTANCE;
}
