/*
 * Single-argument function telling whether a sidecar display feature's bounds start on the left
 * edge or on the top edge.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FeatureAtOriginPredicate extends ContinuationBase implements FrameHandler {
    public static final FeatureAtOriginPredicate INSTANCE = new FeatureAtOriginPredicate(1);

    public final Boolean isAtOrigin(SidecarDisplayFeature feature) {
        // Either edge suffices: a rect with left 0 and top 500 yields true.
        return feature.getRect().left == 0 || feature.getRect().top == 0;
    }

    /**
     * Casts its argument, so anything other than a SidecarDisplayFeature throws
     * ClassCastException.
     */
    @Override
    public final Object apply(Object value) {
        SidecarDisplayFeature feature = (SidecarDisplayFeature)value;
        return this.isAtOrigin(feature);
    }

    public FeatureAtOriginPredicate(int arity) {
        super(arity);
    }
}
