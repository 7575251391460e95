package unnamed;

import kotlin.internal.ProgressionUtilKt;

/** The last element a progression from start to end with the given step really reaches. */
public final class Progressions {

    public static int lastElement(int start, int end, int step) {
        return ProgressionUtilKt.getProgressionLastElement(start, end, step);
    }
}
