// Stand-in for the window sidecar's SidecarWindowLayoutInfo: the display features of one window.
package androidx.window.sidecar;

import java.util.List;

/** The list holds SidecarDisplayFeature; null means the sidecar reported none. */
public final class SidecarWindowLayoutInfo {
    public List displayFeatures;
}
