package unnamed;

/**
 * Values of an enum that was turned into ints: the constants are numbered from 1.
 */
public final class EnumValues {
    private EnumValues() {
    }

    /** {1, 2, ..., count}: one entry per constant, so its length is the number of constants. */
    public static int[] of(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
