/*
 * Adds a tag object and an index to IndexedBase, passing baseValue on to its constructor.
 */
package unnamed;

public final class TaggedWrapper extends IndexedBase {
    public final Object tag;
    public final int index;

    public TaggedWrapper(int index, int baseValue, Object tag) {
        super(baseValue);
        this.tag = tag;
        this.index = index;
    }
}
