package unnamed;

/**
 * Kotlin Pair under its obfuscated name; the same thing as Pair. Its callers read the
 * parts as e (first) and f (second).
 */
public final class h80 extends Pair {
    public final Object e;
    public final Object f;

    public h80(Object first, Object second) {
        super(first, second);
        this.e = first;
        this.f = second;
    }
}
