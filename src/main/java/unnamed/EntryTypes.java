package unnamed;

/**
 * The entry types by name.
 */
public final class EntryTypes {
    /** Type of an entry that only holds other entries. */
    public static final EntryType CONTAINER = EntryType.CONTAINER;

    private EntryTypes() {
    }
}
