package unnamed;

/** Where a string is split: at each occurrence of separator (a CharSeparator). */
public final class SplitStrategy {
    public final Object separator;

    public SplitStrategy(Object separator) {
        this.separator = separator;
    }
}
