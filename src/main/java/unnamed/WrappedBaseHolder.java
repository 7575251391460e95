/*
 * BaseHolder subclass that adds nothing; it passes its HolderSource straight to the superclass.
 */
package unnamed;

public final class WrappedBaseHolder extends BaseHolder {
    public WrappedBaseHolder(HolderSource source) {
        super(source);
    }
}
