package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

/** Gets the layout component of the vendor's window extensions, if the device has them. */
public final class ExtensionFactory {
    public final ClassLoader loader;
    public final ClassLoaderWrapper wrapper;

    public ExtensionFactory(ClassLoader loader, ClassLoaderWrapper wrapper) {
        this.loader = loader;
        this.wrapper = wrapper;
    }

    /** Null when there are no extensions, no layout component, or the lookup fails. */
    public final WindowLayoutComponent createLayoutComponent() {
        Object extensions = ApiLevel.windowExtensions(this.wrapper);
        if (extensions == null) {
            return null;
        }
        try {
            Object component = extensions.getClass().getMethod("getWindowLayoutComponent").invoke(extensions);
            return component instanceof WindowLayoutComponent ? (WindowLayoutComponent) component : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
