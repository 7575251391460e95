/*
 * Immutable value describing a start request by generation, workspace, principal and access,
 * compared on those four fields.
 */
package unnamed;

public final class StartRequest {
    public final String access;
    /** access under the name the wake checks use. */
    public final String accessKey;
    public final long generation;
    public final String principal;
    public final String workspace;

    public StartRequest(long generation, String workspace, String principal, String access) {
        this.generation = generation;
        this.workspace = workspace;
        this.principal = principal;
        this.access = access;
        // accessKey always holds the same string as access, so leaving it out of equals, hashCode
        // and toString loses nothing.
        this.accessKey = access;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartRequest)) {
            return false;
        }
        StartRequest startRequest = (StartRequest) obj;
        // workspace and principal may be null in this comparison, but access must be non-null
        // because equals and hashCode call methods on it.
        return this.generation == startRequest.generation && Intrinsics.areEqual(this.workspace, startRequest.workspace) && Intrinsics.areEqual(this.principal, startRequest.principal) && this.access.equals(startRequest.access);
    }

    public int hashCode() {
        return StringFormat.combine(StringFormat.combine(Long.hashCode(this.generation) * 31, 31, this.workspace), 31, this.principal) + this.access.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("StartRequest(generation=");
        sb.append(this.generation);
        sb.append(", workspace=");
        sb.append(this.workspace);
        StringFormat.appendFields(sb, ", principal=", this.principal, ", access=", this.access);
        return sb.append(")").toString();
    }
}
