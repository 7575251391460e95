package unnamed;

/** Looks up window extension classes in one class loader. */
public final class ClassLoaderWrapper {
    public final ClassLoader loader;

    public ClassLoaderWrapper(ClassLoader loader) {
        this.loader = loader;
    }

    /** The named class, or null when this loader cannot load it. */
    public final Class loadClassOrNull(String name) {
        try {
            return this.loader.loadClass(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
