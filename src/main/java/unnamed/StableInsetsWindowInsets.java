/*
 * Adapts a platform WindowInsets to the compat insets API and caches its stable insets as an
 * Insets value. The consume methods return new compat objects that wrap the platform's consumed
 * copies, leaving this object's cached insets unchanged.
 */
package unnamed;

import android.view.WindowInsets;

public class StableInsetsWindowInsets extends WindowInsetsBase {
    public Insets stableInsets = null;

    public StableInsetsWindowInsets(WindowInsetsCompat windowInsetsCompat2, WindowInsets windowInsets) {
        super(windowInsetsCompat2, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeStableInsets() {
        return WindowInsetsCompat.buildCompat(null, this.windowInsets.consumeStableInsets());
    }

    @Override
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return WindowInsetsCompat.buildCompat(null, this.windowInsets.consumeSystemWindowInsets());
    }

    @Override
    public final Insets getStableInsets() {
        // Built from the four edges on first use and reused after that; setStableInsets can
        // replace the cached value.
        if (this.stableInsets == null) {
            this.stableInsets = Insets.of(this.windowInsets.getStableInsetLeft(), this.windowInsets.getStableInsetTop(), this.windowInsets.getStableInsetRight(), this.windowInsets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.windowInsets.isConsumed();
    }

    @Override
    public void setStableInsets(Insets insets) {
        this.stableInsets = insets;
    }
}
