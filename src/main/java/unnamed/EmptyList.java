package unnamed;

/**
 * Name some callers use for the shared empty list; INSTANCE is EmptyCollections.INSTANCE.
 */
public final class EmptyList extends EmptyCollections {
    private EmptyList() {
    }
}
