// Stand-in for the Flutter embedding's renderer (FlutterRenderer) under another name: a holds the engine's native side.
package io.flutter.embedding.engine.renderer;

import unnamed.EngineSettings;

/**
 * The renderer of a Flutter view; its UI display listeners live on a.
 */
public final class e {
    public final EngineSettings a;

    public e(EngineSettings a) {
        this.a = a;
    }
}
