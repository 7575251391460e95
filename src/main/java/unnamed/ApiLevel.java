package unnamed;

/** Finds the device's window extensions (a vendor library) and their API level. */
public abstract class ApiLevel {
    public static final String PROVIDER = "androidx.window.extensions.WindowExtensionsProvider";

    /** The vendor's extensions API level; 0 when the device has no window extensions. */
    public static int detect() {
        Object extensions = windowExtensions(new ClassLoaderWrapper(ApiLevel.class.getClassLoader()));
        if (extensions == null) {
            return 0;
        }
        try {
            return ((Integer) extensions.getClass().getMethod("getVendorApiLevel").invoke(extensions)).intValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return 0;
        }
    }

    /** The vendor's WindowExtensions object, or null when the provider is absent or fails. */
    public static Object windowExtensions(ClassLoaderWrapper wrapper) {
        Class provider = wrapper.loadClassOrNull(PROVIDER);
        if (provider == null) {
            return null;
        }
        try {
            return provider.getMethod("getWindowExtensions").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
