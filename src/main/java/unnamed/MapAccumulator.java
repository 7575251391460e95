package unnamed;

/** Kotlin's map builder under another name; the same thing as OrderedMap. */
public final class MapAccumulator extends OrderedMap {

    public MapAccumulator(int capacity) {
        super(capacity);
    }
}
