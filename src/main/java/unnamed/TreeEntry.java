package unnamed;

import java.util.UUID;

/**
 * Base of the trace entries: a named entry with its trace id, a detail text and options. Each kind
 * of entry says how it opens children and what type it is.
 */
public abstract class TreeEntry {
    public final String name;
    public final UUID traceId;
    public final String detail;
    public final EntryOptions options;

    public TreeEntry(String name, UUID traceId, String detail, EntryOptions options) {
        this.name = name;
        this.traceId = traceId;
        this.detail = detail;
        this.options = options;
    }

    /** Opens a child entry of this one. */
    public abstract EntryHandle openChild(String name, EntryType type, EntryOptions options);

    /** Creates a child entry; makeCurrent makes it the current entry until it is closed. */
    public abstract ChildEntry createChild(String name, EntryType type, boolean makeCurrent, EntryOptions options);

    public abstract EntryType getType();
}
