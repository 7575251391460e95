package unnamed;

/**
 * A key and its value, the same thing as KeyValuePair.
 */
public class KeyValue extends KeyValuePair {
    /** Same as first. */
    public final Object key;
    /** Same as second. */
    public final Object value;

    public KeyValue(Object key, Object value) {
        super(key, value);
        this.key = key;
        this.value = value;
    }
}
