package unnamed;

import java.util.Collections;
import java.util.Iterator;

/**
 * A resizable double-ended queue (Kotlin ArrayDeque). Callers read the element count from the
 * size field, which every change keeps current. removeFirst on an empty queue throws
 * NoSuchElementException.
 */
public final class Deque implements Iterable {
    public int size;
    private final kotlin.collections.ArrayDeque elements = new kotlin.collections.ArrayDeque();

    public final void addLast(Object element) {
        elements.addLast(element);
        size = elements.size();
    }

    public final Object removeFirst() {
        Object first = elements.removeFirst();
        size = elements.size();
        return first;
    }

    public final boolean isEmpty() {
        return elements.isEmpty();
    }

    public final void clear() {
        elements.clear();
        size = 0;
    }

    /** Walks the elements first to last; the queue cannot be changed through it. */
    @Override
    public final Iterator iterator() {
        return Collections.unmodifiableList(elements).iterator();
    }
}
