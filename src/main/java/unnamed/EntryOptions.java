package unnamed;

/** Options a trace entry is opened with: whether its duration is measured. */
public final class EntryOptions {
    public static final EntryOptions DEFAULT = new EntryOptions(true);

    public final boolean timed;

    public EntryOptions(boolean timed) {
        this.timed = timed;
    }
}
