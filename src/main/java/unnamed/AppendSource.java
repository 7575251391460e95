package unnamed;

/**
 * A key and its value for a map literal, the same thing as KeyValuePair.
 */
public final class AppendSource extends KeyValuePair {
    public AppendSource(Object key, Object value) {
        super(key, value);
    }
}
