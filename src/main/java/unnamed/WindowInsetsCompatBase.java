package unnamed;

import android.view.WindowInsets;

/** Window insets impl from API 28: adds the display cutout. */
public class WindowInsetsCompatBase extends StableInsetsWindowInsets {
    /** The platform insets, as the later impls read them. */
    public final WindowInsets platformInsets;

    public WindowInsetsCompatBase(WindowInsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
        this.platformInsets = windowInsets;
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        return WindowInsetsCompat.buildCompat(null, this.platformInsets.consumeDisplayCutout());
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        return DisplayCutoutCompat.wrap(this.platformInsets.getDisplayCutout());
    }
}
