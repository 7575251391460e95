package unnamed;

/** Kotlin Regex under another name; the same thing as SerializablePattern. */
public final class CompiledRegex extends SerializablePattern {

    public CompiledRegex(String pattern) {
        super(pattern);
    }
}
