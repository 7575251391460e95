package unnamed;

/**
 * How a string is split: trimmer (a TrimMatcher) for the ends of each piece, omitEmpty to skip
 * empty pieces, and limit, the most pieces given, the last taking the rest of the input.
 */
public final class SplitSettings {
    public final Object trimmer;
    public final boolean omitEmpty;
    public final int limit;

    public SplitSettings(Object trimmer, boolean omitEmpty, int limit) {
        this.trimmer = trimmer;
        this.omitEmpty = omitEmpty;
        this.limit = limit;
    }
}
