package unnamed;

import android.view.View;

/** The root window insets of a view's window, or null when it has none (e.g. detached). */
public abstract class RootInsetsHelper {
    public static WindowInsetsCompat getRootWindowInsets(View view) {
        WindowInsetsHandle insets = RootInsets.getRootInsets(view);
        return insets == null ? null : insets.compat;
    }
}
