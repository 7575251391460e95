// Stand-in for the Flutter engine (FlutterEngine): a Dart executor and its messenger, with no Dart VM or renderer.
package unnamed;

import android.content.Context;

/**
 * An engine: initializes the loader (the injector's when none is given) and holds the Dart
 * executor whose messenger carries the channels. sequence counts the engines made; each takes
 * the next number as id.
 */
public final class EngineInstance {
    public static long sequence;

    public final long id;
    public final Context context;
    public final AssetLoader loader;
    public final EngineSettings jni;
    public final DartRunner dartRunner;

    public EngineInstance(Context context, AssetLoader loader, EngineSettings jni) {
        synchronized (EngineInstance.class) {
            sequence += 1L;
            this.id = sequence;
        }
        this.context = context;
        this.loader = loader != null ? loader : (AssetLoader) ArgumentMap.instance().loader;
        this.loader.ensureInitialized();
        this.jni = jni;
        this.dartRunner = new DartRunner();
    }
}
