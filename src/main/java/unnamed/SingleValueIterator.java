/*
 * Wraps one value as an iterator: hasNext stays true until next hands it out, after which next
 * reports no such element.
 */
package unnamed;

/** Iterator that yields a single value once. */
public final class SingleValueIterator extends ReadOnlyIterator 
{
    public boolean consumed;
    public final Object value;
    public SingleValueIterator(Object value) {
        super(0);
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !consumed;
    }

    @Override
    public final Object next() {
        if (!consumed) {
            consumed = true;
            return value;
        } else {
            MethodCallHandler.throwNoSuchElement();
            // Java needs a return here, since the helper call above is not seen as ending the
            // method.
            return null;
        }
    }
}
