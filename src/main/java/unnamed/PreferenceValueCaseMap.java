package unnamed;

/**
 * The switch map of the preferences value case (PreferenceValueMessage.C() gives ordinal + 1). Indexed by the
 * ordinal of the case in declaration order BOOLEAN, FLOAT, INTEGER, LONG, STRING, STRING_SET,
 * DOUBLE, BYTES, VALUE_NOT_SET; the entry is the branch that reads it: 1 boolean, 2 float,
 * 3 double, 4 integer, 5 long, 6 string, 7 string set, 8 bytes, 9 not set.
 */
public final class PreferenceValueCaseMap {
    public static final int[] a = {1, 2, 4, 5, 6, 7, 3, 8, 9};
}
