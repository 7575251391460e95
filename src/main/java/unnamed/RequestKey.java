/*
 * Key made of a call, a response handler and a tag, for use in hashed collections. The hash is
 * computed once from all three in the constructor, and equals compares the same three fields
 * through ObjectHelpers.equal. The cached hash stays valid only while those objects' own hashes do
 * not change.
 */
package unnamed;

import java.util.Arrays;

public final class RequestKey {
    public final ArgumentMap call;
    public final ResponseHandler handler;
    public final String tag;
    public final int hash;

    public RequestKey(ArgumentMap call, ResponseHandler handler, String tag) {
        this.call = call;
        this.handler = handler;
        this.tag = tag;
        // Arrays.hashCode accepts null elements and counts each as 0, so a null tag or handler
        // still gives a hash.
        this.hash = Arrays.hashCode(new Object[]{call, handler, tag});
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument is rejected before the identity and type checks.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RequestKey)) {
            return false;
        }
        RequestKey requestKey = (RequestKey) obj;
        return ObjectHelpers.equal(this.call, requestKey.call) && ObjectHelpers.equal(this.handler, requestKey.handler) && ObjectHelpers.equal(this.tag, requestKey.tag);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
