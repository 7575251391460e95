/*
 * Runs a callback when the renderer reports that UI is displayed, then unregisters itself so later
 * display events do not run it again.
 */
package unnamed;

public final class FirstFrameListener implements UiDisplayListener {
    public final RendererHost val$flutterView;
    public final Runnable val$listener;

    public FirstFrameListener(RendererHost rendererHost, Runnable runnable) {
        this.val$flutterView = rendererHost;
        this.val$listener = runnable;
    }

    @Override
    public final void onUiNoLongerDisplayed() {
    }

    @Override
    public final void onUiDisplayed() {
        this.val$listener.run();
        RendererHost host = this.val$flutterView;
        io.flutter.embedding.engine.renderer.e renderer = host.renderer;
        // With no renderer attached, the listener is not removed and would run again on the next
        // display event.
        if (renderer != null) {
            renderer.a.removeIsDisplayingFlutterUiListener(this);
        }
    }
}
