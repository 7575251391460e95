/*
 * Immutable set holding exactly one non-null element, answering size, membership, hashing, copying
 * and text directly from that element.
 */
package unnamed;

public final class SingletonSet extends FixedSet {
    public final transient Object value;

    public SingletonSet(Object element) {
        // A null element throws NullPointerException here, which lets later methods call equals,
        // hashCode and toString on it unchecked.
        element.getClass();
        this.value = element;
    }

    @Override
    public final FixedList asList() {
        Object[] elements = {this.value};
        Equality.checkElementsNotNull(1, elements);
        return FixedList.ofArray(1, elements);
    }

    @Override
    public final int copyInto(Object[] array) {
        // Writes only slot 0 and returns the count 1, so the array needs at least one slot.
        array[0] = this.value;
        return 1;
    }

    @Override
    public final boolean contains(Object target) {
        return this.value.equals(target);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final ReadOnlyIterator readIterator() {
        return new SingleValueIterator(this.value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        String text = this.value.toString();
        // Capacity is the text length plus two brackets: element "a" gives "[a]" in a builder of
        // capacity 3.
        int capacity = String.valueOf(text).length() + 2;
        return new StringBuilder(capacity).append('[').append(text).append(']').toString();
    }
}
