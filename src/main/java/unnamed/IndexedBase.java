package unnamed;

/**
 * Base that keeps the int value its subclass hands up (TaggedWrapper's baseValue).
 */
public abstract class IndexedBase {
    public final int baseValue;

    public IndexedBase(int baseValue) {
        this.baseValue = baseValue;
    }
}
