package unnamed;

/** Two values held together (Kotlin Pair); the same thing as Pair. */
public final class ValuePair extends Pair {

    public ValuePair(Object first, Object second) {
        super(first, second);
    }
}
