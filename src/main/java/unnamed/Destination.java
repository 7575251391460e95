/*
 * Immutable value holding a Uri, a FenceScopeKey and a long until, with equality and hashing
 * defined over all three fields, so instances can be compared or used as hash keys.
 */
package unnamed;

import android.net.Uri;

public final class Destination {

    public final Uri uri;

    public final FenceScopeKey scope;

    public final long until;

    public Destination(Uri uri, FenceScopeKey scope, long until) {
        this.uri = uri;
        this.scope = scope;
        this.until = until;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Destination)) {
            return false;
        }
        Destination destination = (Destination) other;
        return this.uri.equals(destination.uri) && this.scope.equals(destination.scope) && this.until == destination.until;
    }

    @Override
    public final int hashCode() {
        // Combines the hashes as (uri * 31 + scope) * 31 + hash(until), using the same three
        // fields that equals compares.
        return ((this.scope.hashCode() + (this.uri.hashCode() * 31)) * 31) + Long.hashCode(this.until);
    }

    @Override
    public final String toString() {
        return "Destination(uri=" + this.uri + ", scope=" + this.scope + ", until=" + this.until + ")";
    }
}
