/*
 * Immutable record of a workspace, an identity, a source and a JSON state, with equality over all
 * four fields. cacheKey derives a SHA-256 digest string from identity and workspace alone, so
 * records that differ only in source or state share a cache key.
 */
package unnamed;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public final class ScopeRecord {
    public final String workspace;
    public final String identity;
    public final String source;
    public final JSONObject state;

    public ScopeRecord(String workspace, String identity, String source, JSONObject state) {
        this.workspace = workspace;
        this.identity = identity;
        this.source = source;
        this.state = state;
    }

    public final String cacheKey() throws IOException, NoSuchAlgorithmException {
        // Identity comes first, then workspace, separated by '|'; swapping the two values gives a
        // different digest.
        byte[] bytes = (this.identity + '|' + this.workspace).getBytes(Charsets.UTF8);
        bytes.getClass();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        digest.getClass();
        return Hex.encodeWith(digest, "", new DispatchFunction(23), 30);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScopeRecord)) {
            return false;
        }
        ScopeRecord that = (ScopeRecord) other;
        // All four fields must be non-null on this side, or equals throws.
        return this.workspace.equals(that.workspace) && this.identity.equals(that.identity) && this.source.equals(that.source) && this.state.equals(that.state);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the same four fields that equals compares, in the same 31-multiplier style.
        return this.state.hashCode() + StringFormat.hashCombine(StringFormat.hashCombine(this.workspace.hashCode() * 31, 31, this.identity), 31, this.source);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Scope(workspace=" + this.workspace + ", identity=" + this.identity + ", source=" + this.source + ", state=" + this.state + ')';
    }
}
