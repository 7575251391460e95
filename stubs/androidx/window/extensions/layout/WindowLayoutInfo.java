// Stand-in for the window extensions' WindowLayoutInfo: the display features a vendor reports for a window.
package androidx.window.extensions.layout;

import java.util.List;

/** Holds the vendor's display features for one window, as given. */
public final class WindowLayoutInfo {
    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List getDisplayFeatures() {
        return this.displayFeatures;
    }
}
