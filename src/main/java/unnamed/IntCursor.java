package unnamed;

/**
 * A mutable read position shared with the DER parser (Kotlin Ref.IntRef, its number named
 * position here).
 */
public final class IntCursor {
    public int position;
}
