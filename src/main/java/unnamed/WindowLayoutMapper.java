package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;

/** Turns a vendor window layout into the app's LayoutSnapshot; the feature list is copied. */
public abstract class WindowLayoutMapper {
    public static LayoutSnapshot map(Context context, WindowLayoutInfo info) {
        return new LayoutSnapshot(new WindowLayoutInfo2(new ArrayList(info.getDisplayFeatures())));
    }
}
