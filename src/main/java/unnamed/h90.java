package unnamed;

/**
 * A preference key with the value to store under it.
 */
public final class h90 {
    public final PreferenceKey key;
    public final Object value;

    public h90(PreferenceKey key, Object value) {
        this.key = key;
        this.value = value;
    }
}
