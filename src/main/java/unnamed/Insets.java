/*
 * Pixel insets value whose factories hand back the shared NONE when all four edges are zero.
 * Conversions from EdgeInsets and from platform insets go through of, so they return NONE for zero
 * edges too.
 */
package unnamed;

/** Window insets value: four edges in pixels (see EdgeInsets). */
public final class Insets extends EdgeInsets {
    public static final Insets NONE = new Insets(0, 0, 0, 0);

    public Insets(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

    /** All-zero edges give NONE. */
    public static Insets of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return NONE;
        }
        return new Insets(left, top, right, bottom);
    }

    public static Insets of(EdgeInsets insets) {
        // An argument that is already an Insets is returned as it is, without building a new one.
        return insets instanceof Insets ? (Insets) insets : of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static Insets toCompatInsets(android.graphics.Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }
}
