/*
 * Display listener that keeps a FrameClock's frame period and its native refresh rate in step with
 * the default display; added and removed events are ignored.
 */
package unnamed;

import android.hardware.display.DisplayManager;

public final class RefreshRateListener implements DisplayManager.DisplayListener {
    public final FrameClock clock;
    public final DisplayManager displayManager;

    public RefreshRateListener(FrameClock clock, DisplayManager displayManager) {
        this.clock = clock;
        this.displayManager = displayManager;
    }

    @Override
    public final void onDisplayAdded(int i) {
    }

    @Override
    public final void onDisplayRemoved(int i) {
    }

    @Override
    public final void onDisplayChanged(int i) {
        // Only the default display drives the frame timing.
        if (i == 0) {
            float f = this.displayManager.getDisplay(0).getRefreshRate();
            FrameClock frameClock = this.clock;
            // Period is one second in nanoseconds divided by the rate, truncated by the cast: 60
            // Hz gives 16666666 ns and 120 Hz gives 8333333 ns.
            frameClock.refreshPeriodNanos = (long) (1.0E9d / f);
            frameClock.jni.setRefreshRateFPS(f);
        }
    }
}
