package unnamed;

import java.util.AbstractList;

/**
 * Base of a read-only list reached by index (Kotlin AbstractList): subclasses give size() and
 * get(int); contains, indexOf and iteration come from these, and changes throw.
 */
public abstract class AbstractIndexedList extends AbstractList {
}
