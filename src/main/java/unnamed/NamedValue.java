package unnamed;

/** A name and its value for a map literal (Kotlin Pair); the same thing as Pair. */
public final class NamedValue extends Pair {

    public NamedValue(Object name, Object value) {
        super(name, value);
    }
}
