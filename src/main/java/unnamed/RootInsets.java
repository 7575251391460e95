/*
 * Wraps a view's root window insets in a WindowInsetsHandle and hands the handle and the root view
 * to its implementation object. It returns null when the view has no root insets, as before it is
 * attached.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class RootInsets {
    public static WindowInsetsHandle getRootInsets(final View view) {
        final WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }

        final WindowInsetsHandle insets = WindowInsetsHandle.a(null, rootWindowInsets);
        final DefaultInsetsImpl impl = insets.a;
        impl.o(insets);
        impl.d(view.getRootView());
        return insets;
    }
}
