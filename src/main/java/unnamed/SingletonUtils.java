package unnamed;

import java.util.List;

/** The shared empty list under another name (EmptyCollections.INSTANCE). */
public final class SingletonUtils {
    public static final List EMPTY = EmptyCollections.INSTANCE;
}
