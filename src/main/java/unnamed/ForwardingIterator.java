package unnamed;

import java.util.Iterator;

/** An iterator that hands on the values of another; subclasses say which in their constructor. */
public abstract class ForwardingIterator implements Iterator {
    public final Iterator values;

    protected ForwardingIterator(Iterator values) {
        this.values = values;
    }

    @Override
    public final boolean hasNext() {
        return values.hasNext();
    }

    @Override
    public final Object next() {
        return values.next();
    }
}
