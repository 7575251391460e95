/*
 * Value type holding a count, a byte total and an images-only flag; equality, hashing and the text
 * form all use exactly those three fields.
 */
package unnamed;

public class Limits {
    public final int count;
    public final long bytes;
    public final boolean imagesOnly;

    public Limits(int i, long j, boolean z) {
        this.count = i;
        this.bytes = j;
        this.imagesOnly = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Limits)) {
            return false;
        }
        Limits limits = (Limits) obj;
        return this.count == limits.count && this.bytes == limits.bytes && this.imagesOnly == limits.imagesOnly;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with factor 31, as (count*31 + hash(bytes))*31 +
        // hash(imagesOnly). For example, count 2, bytes 5 and false give (62+5)*31+1237 = 3314.
        return Boolean.hashCode(this.imagesOnly) + ((Long.hashCode(this.bytes) + (Integer.hashCode(this.count) * 31)) * 31);
    }

    @Override
    public final String toString() {
        int i = this.count;
        long j = this.bytes;
        boolean z = this.imagesOnly;
        return "Limits(count=" + i + ", bytes=" + j + ", imagesOnly=" + z + ")";
    }
}
