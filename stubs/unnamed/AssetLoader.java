// Stand-in for the Flutter loader (FlutterLoader): knows where the app's Dart bundle lies once initialized.
package unnamed;

/**
 * Initialized by the first engine; appInfo then names the bundle directory, "flutter_assets".
 */
public final class AssetLoader {
    public boolean initialized;
    public AppInfo appInfo;

    public void ensureInitialized() {
        if (!this.initialized) {
            this.appInfo = new AppInfo("flutter_assets");
            this.initialized = true;
        }
    }

    /**
     * Where the app's Dart bundle lies.
     */
    public static final class AppInfo {
        public final String bundlePath;

        public AppInfo(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }
}
