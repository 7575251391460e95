/*
 * Immutable key made of workspace, user and fence strings, compared and hashed on those three
 * fields only; identity and workspaceId always hold the same values as user and workspace.
 */
package unnamed;

public final class FenceScopeKey {
    public final String workspace;
    public final String user;
    public final String fence;
    /** The names other callers read: user and workspace again. */
    public final String identity;
    public final String workspaceId;

    public FenceScopeKey(String workspace, String user, String fence) {
        this.workspace = workspace;
        this.user = user;
        this.fence = fence;
        this.identity = user;
        this.workspaceId = workspace;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FenceScopeKey)) return false;
        FenceScopeKey that = (FenceScopeKey) other;
        // All three fields must be non-null on this side, or equals throws; the alias fields are
        // left out because they copy user and workspace.
        return workspace.equals(that.workspace)
            && user.equals(that.user)
            && fence.equals(that.fence);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys always hash alike.
        return fence.hashCode() + StringFormat.hashCombine(workspace.hashCode() * 31, 31, user);
    }

    @Override
    public String toString() {
        return StringFormat.appendTail(
            new StringBuilder("Scope(workspace=").append(workspace)
                .append(", user=").append(user)
                .append(", fence="),
            fence,
            ")"
        );
    }
}
