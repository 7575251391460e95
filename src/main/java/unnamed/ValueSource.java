package unnamed;

/** Where a {@link ConfigFlag} reads its value; null means the source has none. */
public interface ValueSource {
    Object getValue();
}
