package unnamed;

/** Kind of a trace entry: the trace's root, a container of other entries, or a timed span. */
public enum EntryType {
    ROOT,
    CONTAINER,
    SPAN
}
