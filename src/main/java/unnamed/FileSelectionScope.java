/*
 * Value holding identity, workspace and fence strings, exposed a second time under the names
 * userId, workspaceId and secret. Equality, hashing and toString use only the first three fields.
 */
package unnamed;

public class FileSelectionScope {

    public final String identity;

    public final String workspace;

    public final String fence;

    /** The names other callers read: identity, workspace and fence again. */
    public final String userId;

    public final String workspaceId;

    public final String secret;

    public FileSelectionScope(String identity, String workspace, String fence) {
        this.identity = identity;
        this.workspace = workspace;
        this.fence = fence;
        this.userId = identity;
        this.workspaceId = workspace;
        this.secret = fence;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileSelectionScope)) {
            return false;
        }
        FileSelectionScope scope3 = (FileSelectionScope) other;
        // Compares only the three original fields; the alias fields hold the same references, set
        // by the constructor, so they cannot differ when these match.
        return this.identity.equals(scope3.identity) && this.workspace.equals(scope3.workspace) && this.fence.equals(scope3.fence);
    }

    @Override
    public final int hashCode() {
        // Mixes identity's hash with workspace through Outlines.hashStep, then adds fence's hash.
        return this.fence.hashCode() + Outlines.hashStep(this.identity.hashCode() * 31, 31, this.workspace);
    }

    @Override
    public final String toString() {
        // Produces Scope(identity=..., workspace=..., fence=...), with the fence value printed as
        // well.
        return Outlines.finishString(new StringBuilder("Scope(identity=").append(this.identity).append(", workspace=").append(this.workspace).append(", fence="), this.fence, ")");
    }
}
