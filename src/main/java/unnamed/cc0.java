package unnamed;

/** Kotlin Regex under its obfuscated name; the same thing as SerializablePattern. */
public final class cc0 extends SerializablePattern {

    public cc0(String pattern) {
        super(pattern);
    }
}
