/*
 * Immutable key of an owner, two contact types, a byte array and a version, whose equality and
 * hash use the array's contents rather than its identity.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;

public final class EncodedKey {
    public final AccountRef owner;
    public final ContactType left;
    public final ContactType right;
    public final byte[] bytes;
    public final int version;

    public EncodedKey(AccountRef owner, ContactType left, ContactType right, byte[] bytes, int version) {
        this.owner = owner;
        this.left = left;
        this.right = right;
        this.bytes = bytes;
        this.version = version;
    }

    @Override
    public int hashCode() {
        // Combines Objects.hash of the four other fields with Arrays.hashCode(bytes), so two keys
        // holding different arrays with the same bytes hash alike.
        return 31 * Objects.hash(this.owner, this.left, this.right, this.version) + Arrays.hashCode(this.bytes);
    }

    @Override
    public boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof EncodedKey) {
                final EncodedKey key = (EncodedKey) other;
                // The contact types compare by reference; owner must be non-null on this object
                // because equals is called on it.
                if (this.owner.equals(key.owner) && this.left == key.left && this.right == key.right && Arrays.equals(this.bytes, key.bytes) && this.version == key.version) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
