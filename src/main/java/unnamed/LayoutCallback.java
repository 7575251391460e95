package unnamed;

import android.app.Activity;

/** Receives an activity's new window layout from a LayoutTracker. */
public interface LayoutCallback {
    void onLayoutChanged(Activity activity, WindowLayoutInfo2 layout);
}
