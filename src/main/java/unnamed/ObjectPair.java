package unnamed;

/**
 * Kotlin Pair under another name; the same thing as Pair, which extends it so that any pair
 * can be read as an ObjectPair. Its callers read the parts as e (first) and f (second).
 */
public class ObjectPair extends KeyValuePair {
    public final Object e;
    public final Object f;

    public ObjectPair(Object first, Object second) {
        super(first, second);
        this.e = first;
        this.f = second;
    }
}
