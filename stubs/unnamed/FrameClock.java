// Stand-in for the Flutter engine's vsync waiter as the display listener sees it: jni is the engine's native side.
package unnamed;

/**
 * VsyncDispatcher under another name; jni is its engine, which RefreshRateListener tells the
 * display's refresh rate.
 */
public final class FrameClock extends VsyncDispatcher {
    public final EngineSettings jni;

    public FrameClock(EngineSettings jni) {
        super(jni);
        this.jni = jni;
    }
}
