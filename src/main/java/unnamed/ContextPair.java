/*
 * Builds contexts as a left-leaning chain of pairs. combine folds each element of the added
 * context into the left one. add drops any element with the same key and re-attaches the
 * interceptor outermost. get walks from the outermost element inward. minusKey rebuilds only the
 * part of the chain below the removed element, and reuses the rest.
 */
package unnamed;

/**
 * Two or more context elements (CombinedContext): the left context and one element whose key the
 * left context does not hold. The interceptor, when there is one, is always the outermost element,
 * so it is found first.
 */
public final class ContextPair implements ContextSet {
    public final ContextSet left;
    public final ContextElement element;

    public ContextPair(ContextSet left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    /**
     * left plus every element of right, from left to right. An element replaces the one with its
     * key, and the interceptor is moved to the end.
     */
    public static ContextSet combine(ContextSet left, JobOwner right) {
        if (right == EmptyNode.INSTANCE) {
            return left;
        }
        // fold visits right's elements innermost first, so a later element of right wins over an
        // earlier one with the same key.
        return (ContextSet) right.fold(left, new BinaryFunction() {
            @Override
            public Object invoke(Object acc, Object element) {
                return add((ContextSet) acc, (ContextElement) element);
            }
        });
    }

    private static ContextSet add(ContextSet acc, ContextElement element) {
        // Removing the key first moves a replaced element to the outer end instead of leaving it
        // in place.
        ContextSet removed = acc.minusKey(element.getKey());
        if (removed == EmptyNode.INSTANCE) {
            return element;
        }
        Interceptor interceptor = removed.get(InterceptorKey.INSTANCE);
        if (interceptor == null) {
            return new ContextPair(removed, element);
        }
        // For acc [Job, Interceptor] plus Name: rest is Job, and the result is Pair(Pair(Job,
        // Name), Interceptor).
        ContextSet rest = removed.minusKey(InterceptorKey.INSTANCE);
        if (rest == EmptyNode.INSTANCE) {
            // When only the interceptor was left, the new element becomes the innermost side.
            return new ContextPair(element, interceptor);
        }
        return new ContextPair(new ContextPair(rest, element), interceptor);
    }

    @Override
    public final <E> E get(Key key) {
        ContextPair pair = this;
        // Loops instead of recursing, so a long chain does not deepen the stack.
        while (true) {
            E found = pair.element.get(key);
            if (found != null) {
                return found;
            }
            if (!(pair.left instanceof ContextPair)) {
                return pair.left.get(key);
            }
            pair = (ContextPair) pair.left;
        }
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        return operation.invoke(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final ContextSet plus(JobOwner context) {
        return combine(this, context);
    }

    @Override
    public final ContextSet minusKey(Key key) {
        if (this.element.get(key) != null) {
            return this.left;
        }
        ContextSet newLeft = this.left.minusKey(key);
        // An identical left means the key was absent, so this is returned without allocating.
        if (newLeft == this.left) {
            return this;
        }
        if (newLeft == EmptyNode.INSTANCE) {
            // Never keeps a pair whose left is empty; the chain's innermost end is always one
            // element.
            return this.element;
        }
        return new ContextPair(newLeft, this.element);
    }

    private int size() {
        // Starts at 2 for this pair's element and the single element at the inner end of the
        // chain.
        int size = 2;
        ContextSet rest = this.left;
        while (rest instanceof ContextPair) {
            rest = ((ContextPair) rest).left;
            size++;
        }
        return size;
    }

    /** Equal when both hold the same elements, whatever their order. */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With equal sizes and unique keys, finding every one of this's elements in other proves
        // both sets match.
        if (!(other instanceof ContextPair) || ((ContextPair) other).size() != size()) {
            return false;
        }
        ContextPair pair = (ContextPair) other;
        ContextSet rest = this;
        while (rest instanceof ContextPair) {
            ContextElement mine = ((ContextPair) rest).element;
            if (!mine.equals(pair.get(mine.getKey()))) {
                return false;
            }
            rest = ((ContextPair) rest).left;
        }
        ContextElement last = (ContextElement) rest;
        return last.equals(pair.get(last.getKey()));
    }

    @Override
    public final int hashCode() {
        // A sum of the element hashes, so it is independent of order, as equals is.
        return this.left.hashCode() + this.element.hashCode();
    }

    /** For example "[Job{Active}@1b2c, Dispatchers.IO]". */
    @Override
    public final String toString() {
        return "[" + fold("", new BinaryFunction() {
            @Override
            public Object invoke(Object acc, Object element) {
                String text = (String) acc;
                // The first element gets no leading separator.
                return text.isEmpty() ? String.valueOf(element) : text + ", " + element;
            }
        }) + "]";
    }
}
