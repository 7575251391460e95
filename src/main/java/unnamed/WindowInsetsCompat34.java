package unnamed;

import android.view.WindowInsets;

/** Window insets impl used from API 34; CONSUMED wraps the platform's consumed insets. */
public class WindowInsetsCompat34 extends WindowInsetsCompat31 {
    public static final WindowInsetsCompat CONSUMED = WindowInsetsCompat.buildCompat(null, WindowInsets.CONSUMED);

    public WindowInsetsCompat34(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }
}
