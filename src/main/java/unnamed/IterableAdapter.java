/*
 * Adapts a source to LazyIterable. Kind 0 wraps an Object array in a new ObjectArrayIterator on
 * each call. Any other kind returns the stored Iterator itself, so repeated calls share it.
 */
package unnamed;

import java.util.Iterator;

public final class IterableAdapter implements LazyIterable {
    public final int kind;
    public final Object source;

    public IterableAdapter(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override // unnamed.LazyIterable
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new ObjectArrayIterator(1, (Object[]) this.source);
            default:
                return (Iterator) this.source;
        }
    }
}
