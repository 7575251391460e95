/*
 * Value holding an offered file's id, URI, selection scope and creation time, with equality over
 * all four.
 */
package unnamed;

import android.net.Uri;

public final class Offer {
    public final long createdAt;
    public final String id;
    public final FileSelectionScope scope;

    public final Uri uri;

    public Offer(String id, Uri newUri, FileSelectionScope scope, long createdAt) {
        this.id = id;
        this.uri = newUri;
        this.scope = scope;
        this.createdAt = createdAt;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Offer)) {
                return false;
            }
            Offer offer = (Offer) obj;
            // All four fields must match; a null id, uri or scope in this object throws
            // NullPointerException.
            if (!this.id.equals(offer.id) || !this.uri.equals(offer.uri) || !this.scope.equals(offer.scope) || this.createdAt != offer.createdAt) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int hashCode = this.id.hashCode();
        int hashCode2 = this.uri.hashCode();
        // Computes ((id * 31 + uri) * 31 + scope) * 31 + the hash of createdAt, folding in the
        // same fields that equals compares.
        return Long.hashCode(this.createdAt) + (((hashCode2 + (hashCode * 31)) * 31) + this.scope.hashCode()) * 31;
    }

    public String toString() {
        return "Offer(id=" + this.id + ", uri=" + this.uri + ", scope=" + this.scope + ", created=" + this.createdAt + ")";
    }
}
