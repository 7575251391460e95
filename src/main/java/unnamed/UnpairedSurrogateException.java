/*
 * Illegal-argument error for an unpaired surrogate, with a message built by StringFormat from two
 * indexes.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int i, int i2) {
        super(StringFormat.format(i, i2, "Unpaired surrogate at index ", " of "));
    }
}
