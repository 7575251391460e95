package unnamed;

import android.view.WindowInsets;

/** Window insets impl used on API 31 to 33 (as WindowInsetsCompat30). */
public class WindowInsetsCompat31 extends WindowInsetsCompat30 {
    public WindowInsetsCompat31(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }
}
