package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.Window;

import androidx.window.sidecar.SidecarDeviceState;
import androidx.window.sidecar.SidecarDisplayFeature;
import androidx.window.sidecar.SidecarWindowLayoutInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Keeps the sidecar's layout per window token and turns it into an activity's window layout. Only
 * folds and hinges with a non-empty rect pinned to the left or top edge are kept, and a fold must
 * have zero area.
 */
public final class LayoutTracker {
    public LayoutCallback callback;
    public SidecarDeviceState deviceState;
    public final WeakHashMap<IBinder, SidecarWindowLayoutInfo> layouts = new WeakHashMap<>();

    public final WindowLayoutInfo2 computeLayout(Activity activity) {
        Window window = activity.getWindow();
        IBinder token = window == null ? null : window.getAttributes().token;
        SidecarWindowLayoutInfo info = token == null ? null : this.layouts.get(token);
        List features = new ArrayList();
        if (info != null) {
            for (Object item : DevicePostureUtil.getDisplayFeatures(info)) {
                SidecarDisplayFeature feature = (SidecarDisplayFeature) item;
                // isInvalidFoldFeature is true for a hinge, or for a fold with zero area: the
                // features that pass the fold rule.
                if (FoldingFeatureFilter.INSTANCE.isFoldOrHinge(feature)
                        && NonEmptyFeatureFilter.INSTANCE.isNonEmpty(feature)
                        && InvalidFoldFeaturePredicate.INSTANCE.isInvalidFoldFeature(feature)
                        && FeatureAtOriginPredicate.INSTANCE.isAtOrigin(feature)) {
                    features.add(feature);
                }
            }
        }
        return new WindowLayoutInfo2(features);
    }
}
