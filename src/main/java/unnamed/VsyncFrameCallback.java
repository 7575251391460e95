/*
 * Choreographer frame callback that measures how long after the vsync timestamp it ran, clamped at
 * zero. It passes that delay, the dispatcher's refresh period and lastFrameTime to the engine,
 * then records itself as the pending callback.
 */
package unnamed;

import android.view.Choreographer;

public final class VsyncFrameCallback implements Choreographer.FrameCallback {
   public final VsyncDispatcher dispatcher;
   public long lastFrameTime;

   public VsyncFrameCallback(VsyncDispatcher dispatcher, long lastFrameTime) {
      this.dispatcher = dispatcher;
      this.lastFrameTime = lastFrameTime;
   }

   @Override
   public final void doFrame(long vsyncFrameTimeNanos) {
      long nowNanos = System.nanoTime();
      long nanoFrameTime = nowNanos - vsyncFrameTimeNanos;
      if(nanoFrameTime < 0L) {
         nanoFrameTime = 0L;
      }

      VsyncDispatcher dispatcher = this.dispatcher;
      dispatcher.engine.onVsync(nanoFrameTime, dispatcher.refreshPeriodNanos, this.lastFrameTime);
      dispatcher.pendingCallback = this;
   }
}
