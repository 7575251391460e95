package unnamed;

/**
 * FileSelectionScope under the name the folder-grant check gives it (MultiActionTask kind 1). Equality is
 * FileSelectionScope's.
 */
public class StorageScope extends ImportScope {

    public StorageScope(String identity, String workspace, String fence) {
        super(identity, workspace, fence);
    }
}
