// Stand-in for the Flutter engine's vsync waiter (VsyncWaiter): passes display frames to the engine's native side.
package unnamed;

import android.view.Choreographer;

/**
 * asyncWaitForVsync asks the Choreographer for the next frame; VsyncFrameCallback then tells
 * engine the frame's delay and refreshPeriodNanos, and is kept in pendingCallback for reuse.
 */
public class VsyncDispatcher {
    public final EngineSettings engine;
    public long refreshPeriodNanos = -1L;
    public VsyncFrameCallback pendingCallback;

    public VsyncDispatcher(EngineSettings engine) {
        this.engine = engine;
    }

    /**
     * Must run on a thread with a Looper; cookie comes back to the engine with the frame.
     */
    public void asyncWaitForVsync(long cookie) {
        VsyncFrameCallback callback = this.pendingCallback;
        if (callback != null) {
            callback.lastFrameTime = cookie;
            this.pendingCallback = null;
        } else {
            callback = new VsyncFrameCallback(this, cookie);
        }
        Choreographer.getInstance().postFrameCallback(callback);
    }
}
