/*
 * Backs protobuf repeated fields with an ArrayList and a modifiable flag. Reads pass straight
 * through. set, add, addAll and remove first call ensureIsMutable, so they throw
 * UnsupportedOperationException once the list is frozen. makeImmutable freezes the list in place,
 * and mutableCopyWithCapacity is how a caller gets an editable list again.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * ProtoList over an ArrayList. EMPTY is empty and immutable, the starting value of every repeated
 * field.
 */
public class ArrayProtoList extends AbstractList implements RepeatedFieldList {
    public static final ArrayProtoList EMPTY = new ArrayProtoList(new ArrayList(0), false);
    public final ArrayList elements;
    public boolean modifiable;

    public ArrayProtoList(ArrayList elements, boolean modifiable) {
        this.elements = elements;
        this.modifiable = modifiable;
    }

    public final void ensureIsMutable() {
        if (!this.modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean isModifiable() {
        return this.modifiable;
    }

    @Override
    public final void makeImmutable() {
        this.modifiable = false;
    }

    @Override
    public ProtoList mutableCopyWithCapacity(int capacity) {
        // The copy's capacity is never below the current element count, so a requested capacity of
        // 2 with 5 elements still reserves room for all 5.
        ArrayList copy = new ArrayList(Math.max(capacity, this.elements.size()));
        copy.addAll(this.elements);
        return new ArrayProtoList(copy, true);
    }

    @Override
    public final Object get(int index) {
        return this.elements.get(index);
    }

    @Override
    public final int size() {
        return this.elements.size();
    }

    @Override
    public final Object set(int index, Object element) {
        ensureIsMutable();
        return this.elements.set(index, element);
    }

    @Override
    public final void add(int index, Object element) {
        ensureIsMutable();
        this.elements.add(index, element);
        // modCount counts structural changes so AbstractList iterators fail fast; set leaves it
        // alone because the size does not change.
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureIsMutable();
        this.modCount++;
        return this.elements.addAll(collection);
    }

    @Override
    public final Object remove(int index) {
        ensureIsMutable();
        this.modCount++;
        return this.elements.remove(index);
    }
}
