package unnamed;

/**
 * Split separator that is one character (Guava CharMatcher.is).
 */
public final class CharSeparator {
    public final char separatorChar;

    public CharSeparator(char separatorChar) {
        this.separatorChar = separatorChar;
    }
}
