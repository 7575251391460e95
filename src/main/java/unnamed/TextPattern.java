package unnamed;

/** A compiled regular expression (Kotlin Regex); the same thing as SerializablePattern. */
public final class TextPattern extends SerializablePattern {

    public TextPattern(String pattern) {
        super(pattern);
    }
}
