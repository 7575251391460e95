/*
 * Builds the window layout backend. It obtains a WindowLayoutComponent through an ExtensionFactory
 * over the class loader of LayoutComponentHolder and picks a backend by the detected extensions
 * API level. It returns null when any step is unavailable or throws.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.Objects;

public final class WindowExtensionsProvider extends ContinuationBase implements Task {
  public static final WindowExtensionsProvider INSTANCE = new WindowExtensionsProvider(0);

  public WindowExtensionsProvider(int arity) {
    super(arity);
  }

  @Override
  public final Object createExtension() {
    try {
      ClassLoader loader = LayoutComponentHolder.class.getClassLoader();
      ExtensionFactory factory;
      if (loader != null) {
        factory = new ExtensionFactory(loader, new ClassLoaderWrapper(loader));
      } else {
        factory = null;
      }
      if (factory != null) {
        WindowLayoutComponent layoutComponent = factory.createLayoutComponent();
        if (layoutComponent != null) {
          ClassLoaderWrapper wrapper = new ClassLoaderWrapper(Objects.requireNonNull(loader));
          // Pick the backend that matches the extensions API level.
          int apiLevel = ApiLevel.detect();
          // Level 2 or higher gets LayoutBackendV2, level 1 gets LayoutBackendV1 with the loader
          // wrapper, and 0 or below gets EmptyLayoutBackend.
          if (apiLevel >= 2) {
            return new LayoutBackendV2(layoutComponent);
          }
          if (apiLevel == 1) {
            return new LayoutBackendV1(layoutComponent, wrapper);
          }
          return new EmptyLayoutBackend();
        }
      }
      return null;
    } catch (Throwable var4) {
      ExtensionLogger logger = ExtensionLogger.instance;
      return null;
    }
  }
}
