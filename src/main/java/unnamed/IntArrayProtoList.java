/*
 * Int list for a repeated proto field, kept as boxed Integers in an ArrayList; getInt unboxes the
 * element at an index.
 */
package unnamed;

import java.util.ArrayList;

/**
 * IntProtoList holding boxed ints; EMPTY is empty and immutable.
 */
public final class IntArrayProtoList extends ArrayProtoList implements IntProtoList {
    public static final IntArrayProtoList EMPTY = new IntArrayProtoList(new ArrayList(0), false);

    public IntArrayProtoList(ArrayList elements, boolean modifiable) {
        super(elements, modifiable);
    }

    @Override
    public final int getInt(int index) {
        return (Integer) get(index);
    }

    @Override
    public final ProtoList mutableCopyWithCapacity(int capacity) {
        // Capacity is never below the current size, so asking for less still fits every element;
        // the copy is always modifiable.
        ArrayList copy = new ArrayList(Math.max(capacity, this.elements.size()));
        copy.addAll(this.elements);
        return new IntArrayProtoList(copy, true);
    }
}
