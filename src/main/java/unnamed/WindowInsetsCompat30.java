/*
 * API 30 inset wrapper: visibility checks map the compat type mask to the platform type and ask
 * the wrapped WindowInsets, and applyRootView does nothing.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompat30 extends WindowInsetsCompatApi30 {
    /**
     * Shared compat instance wrapping the platform's consumed insets, with no view attached.
     */
    public static final WindowInsetsCompat CONSUMED_INSETS = WindowInsetsCompat.buildCompat(null, WindowInsets.CONSUMED);

    public WindowInsetsCompat30(WindowInsetsCompat windowInsetsCompat2, WindowInsets windowInsets) {
        super(windowInsetsCompat2, windowInsets);
    }

    @Override
    public final void applyRootView(View view) {
    }

    @Override
    public boolean isVisible(int i) {
        return platformInsets.isVisible(InsetsTypeMapper.toPlatformType(i));
    }
}
