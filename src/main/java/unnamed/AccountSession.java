package unnamed;

/**
 * The session snapshot AttachmentImports.readSession returns: the identity, workspace and scope key
 * a file selection started under. It is a FileSelectionScope, and also an ImportScope and a StorageScope, the
 * names other callers give the same snapshot; equality is FileSelectionScope's.
 */
public final class AccountSession extends StorageScope {

    public AccountSession(String identity, String workspace, String fence) {
        super(identity, workspace, fence);
    }
}
