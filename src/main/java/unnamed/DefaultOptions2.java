package unnamed;

import java.util.Arrays;

/**
 * Options left at their defaults; use INSTANCE.
 */
public final class DefaultOptions2 implements ClientOptions {

    public static final DefaultOptions2 INSTANCE = new DefaultOptions2();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DefaultOptions2)) {
            return false;
        }
        // every option is unset, so all instances compare equal
        return NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // Fixed hash of the nine default values, so all instances hash alike, as equals requires.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
