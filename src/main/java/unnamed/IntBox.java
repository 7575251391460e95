package unnamed;

/**
 * Kotlin Ref.IntRef under another name; the same thing as IntRef (which the handlers it is
 * passed to expect). Its own callers read and write the number as e.
 */
public final class IntBox extends IntRef {
    public int e;
}
