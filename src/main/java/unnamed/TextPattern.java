package unnamed;

/** A compiled regular expression (Kotlin Regex); the same thing as SerializablePattern. */
public final class TextPattern extends SerializablePattern {

    public TextPattern(String pattern) {
        super(pattern);
    }

    /** Whether the whole text matches; the same as matches. */
    public final boolean isValid(CharSequence text) {
        return matches(text);
    }
}
