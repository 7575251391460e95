package unnamed;

import java.util.Map;

/**
 * Predicate over entries of AttachmentImports.releasedFiles (kind 1): true when the cached file's
 * scope has the given workspace and identity. A null workspace or identity matches any value.
 */
public final class ScopeMatcher implements FrameHandler {
    public final int kind;
    public final String workspace;
    public final String identity;

    public ScopeMatcher(int kind, String workspace, String identity) {
        this.kind = kind;
        this.workspace = workspace;
        this.identity = identity;
    }

    @Override
    public final Object test(Object item) {
        FileSelectionScope scope = ((CachedFile) ((Map.Entry) item).getValue()).scope;
        return (workspace == null || workspace.equals(scope.workspace))
                && (identity == null || identity.equals(scope.identity));
    }
}
