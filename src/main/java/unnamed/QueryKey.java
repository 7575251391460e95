/*
 * Value key built from an owner, two contact types, a byte payload and a version, usable in hashed
 * collections. equals compares the payload by content and the types by reference, and hashCode
 * mixes the same fields, so equal keys hash alike. owner must be non-null because both methods
 * call it directly, while the types may be null. The payload array is stored as given, so changing
 * it after use as a key changes the hash.
 */
package unnamed;

import java.util.Arrays;

public final class QueryKey {
    public final AccountRef owner;
    public final ContactType primaryType;
    public final ContactType secondaryType;
    public final byte[] payload;
    public final int version;

    public QueryKey(AccountRef owner, ContactType primaryType, ContactType secondaryType, byte[] payload, int version) {
        this.owner = owner;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.payload = payload;
        this.version = version;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof QueryKey) {
                QueryKey queryKey = (QueryKey) obj;
                if (this.owner.equals(queryKey.owner) && this.primaryType == queryKey.primaryType && this.secondaryType == queryKey.secondaryType && Arrays.equals(this.payload, queryKey.payload) && this.version == queryKey.version) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = (this.owner.hashCode() + 31) * 31;
        ContactType contactType = this.primaryType;
        int hashCode2 = (hashCode + (contactType == null ? 0 : contactType.hashCode())) * 31;
        ContactType contactType2 = this.secondaryType;
        return (Arrays.hashCode(this.payload) + ((hashCode2 + (contactType2 != null ? contactType2.hashCode() : 0)) * 31)) * 31 + this.version;
    }
}
