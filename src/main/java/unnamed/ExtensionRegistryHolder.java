/*
 * Resolves the protobuf ExtensionRegistry class once, when this class loads; the field holds null
 * when that class is not on the class path.
 */
package unnamed;

public abstract class ExtensionRegistryHolder {
    public static final Class extensionRegistryClass;
    
    static {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("androidx.datastore.preferences.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException ignore) {
            // Ignored
        }
        extensionRegistryClass = clazz;
    }
}
