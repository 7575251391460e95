// Stand-in for the Flutter embedding's view (FlutterView): holds the renderer that draws Flutter UI.
package unnamed;

/**
 * The view that shows Flutter UI through renderer.
 */
public final class RendererHost {
    public io.flutter.embedding.engine.renderer.e renderer;

    public RendererHost(io.flutter.embedding.engine.renderer.e renderer) {
        this.renderer = renderer;
    }
}
