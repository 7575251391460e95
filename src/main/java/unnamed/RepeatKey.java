package unnamed;

/**
 * Key of a metadata value: repeating keys may hold several values, the others one. Keys are
 * compared by identity.
 */
public final class RepeatKey {
    public final String name;
    public final boolean repeating;

    public RepeatKey(String name, boolean repeating) {
        this.name = name;
        this.repeating = repeating;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
