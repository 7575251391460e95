package unnamed;

/** Two values held together (Kotlin Pair); the same thing as KeyValuePair. */
public class Pair extends ObjectPair {

    public Pair(Object first, Object second) {
        super(first, second);
    }
}
