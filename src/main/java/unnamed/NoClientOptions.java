/*
 * Singleton ClientOptions in which every option is unset.
 */
package unnamed;

import java.util.Arrays;

public final class NoClientOptions implements ClientOptions {

    public static final NoClientOptions INSTANCE = new NoClientOptions();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NoClientOptions)) {
            return false;
        }
        // every option is unset, so all instances compare equal
        return NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null) && NullSafe.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array of false and null values, so every instance has the same hash,
        // matching equals, which treats all instances as equal.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
