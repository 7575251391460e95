package unnamed;

/**
 * Scope3 under the name the device-folder search and import code gives it: the identity,
 * workspace and scope key captured when a file selection starts. Equality is Scope3's.
 */
public class ImportScope extends Scope3 {

    public ImportScope(String identity, String workspace, String fence) {
        super(identity, workspace, fence);
    }
}
