package unnamed;

/**
 * The business (and its access fingerprint) a backup, restore or client export was opened for;
 * a BackupScope, so the owner check and the exporter compare it as one.
 */
public final class BackupRequest extends BackupScope {
    public BackupRequest(String workspace, String access) {
        super(workspace, access);
    }

    public String workspaceId() {
        return workspace;
    }
}
