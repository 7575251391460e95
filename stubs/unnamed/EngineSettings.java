// Stand-in for the Flutter engine's native interface (FlutterJNI): keeps the frame timing and the UI display listeners it is given.
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's native side. With no renderer here it records the refresh rate and the last
 * vsync it was told, and keeps the listeners told when Flutter UI shows.
 */
public final class EngineSettings {
    public final CopyOnWriteArrayList<UiDisplayListener> displayListeners = new CopyOnWriteArrayList<>();
    public float refreshRateFPS = 60.0f;
    public long frameDelayNanos;
    public long refreshPeriodNanos;
    public long frameCookie;

    public void setRefreshRateFPS(float refreshRateFPS) {
        this.refreshRateFPS = refreshRateFPS;
    }

    public void onVsync(long frameDelayNanos, long refreshPeriodNanos, long frameCookie) {
        this.frameDelayNanos = frameDelayNanos;
        this.refreshPeriodNanos = refreshPeriodNanos;
        this.frameCookie = frameCookie;
    }

    public void addIsDisplayingFlutterUiListener(UiDisplayListener listener) {
        this.displayListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(UiDisplayListener listener) {
        this.displayListeners.remove(listener);
    }
}
