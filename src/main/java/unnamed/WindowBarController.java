/*
 * Switches window bar appearance from two callbacks. When either turns on, it clears one window
 * flag, adds another and sets one system-UI visibility bit on the decor view. When it turns off,
 * it only clears that visibility bit and leaves the window flags unchanged.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class WindowBarController extends AppHelpers {
    public final Window window;

    public WindowBarController(Window window) {
        this.window = window;
    }

    @Override
    public final void onActiveChanged(boolean active) {
        if (active) {

            window.clearFlags(134217728);
            //noinspection deprecation
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            //noinspection deprecation
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;

        }
        View decorView = window.getDecorView();
        //noinspection deprecation
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);

    }

    @Override
    public final void onPausedChanged(boolean z) {
        if (z) {

            window.clearFlags(67108864);
            //noinspection deprecation
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            //noinspection deprecation
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;

        }
        View decorView = window.getDecorView();
        //noinspection deprecation
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);

    }
}
