package unnamed;

import android.view.WindowInsets;

/** Window insets impl used on API 28 (see WindowInsetsCompatBase). */
public class WindowInsetsCompat28 extends WindowInsetsCompatBase {
    public WindowInsetsCompat28(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }
}
