package unnamed;

import java.util.Iterator;

/**
 * Turns an iterator into a sequence that can be walked once.
 */
public final class IteratorsKt {
    private IteratorsKt() {
    }

    /** Same as KotlinUtils.asSequence. */
    public static OnceSequence asIterable(Iterator iterator) {
        return KotlinUtils.asSequence(iterator);
    }
}
