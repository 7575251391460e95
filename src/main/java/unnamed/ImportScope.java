package unnamed;

/**
 * FileSelectionScope under the name the device-folder search and import code gives it: the identity,
 * workspace and scope key captured when a file selection starts. Equality is FileSelectionScope's.
 */
public class ImportScope extends FileSelectionScope {

    public ImportScope(String identity, String workspace, String fence) {
        super(identity, workspace, fence);
    }
}
