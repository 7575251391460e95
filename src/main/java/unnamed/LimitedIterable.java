/*
 * Lazy view of at most count items from a sequence, iterated through an ArrayIterator built on
 * this object. take can only narrow the limit.
 */
package unnamed;

import java.util.Iterator;

public final class LimitedIterable
implements LazyIterable,
Truncatable {
    public final CauseSequence sequence;
    public final int count;

    public LimitedIterable(CauseSequence sequence, int n) {
        this.sequence = sequence;
        this.count = n;
        // Zero is allowed; any negative count is rejected.
        if (n >= 0) return;
        String message = "count must be non-negative, but was " + n + ".";
        throw new IllegalArgumentException(message.toString());
    }

    @Override
    public final LazyIterable take(int n) {
        // On a count of 3, take(5) returns this and take(2) returns a new view of 2.
        if (n < this.count) return new LimitedIterable(this.sequence, n);
        return this;
    }

	@Override
    public final Iterator iterator() {
        return new ArrayIterator(this);
    }
}
