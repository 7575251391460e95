package unnamed;

/**
 * Marks the class loader of the app's window code: WindowExtensionsProvider looks up the vendor
 * extensions through this class's loader.
 */
public final class LayoutComponentHolder {
    private LayoutComponentHolder() {
    }
}
