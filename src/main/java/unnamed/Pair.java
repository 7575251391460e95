package unnamed;

/** Two values held together (Kotlin Pair); the same thing as KeyValuePair. */
public class Pair extends h80 {

    public Pair(Object first, Object second) {
        super(first, second);
    }
}
