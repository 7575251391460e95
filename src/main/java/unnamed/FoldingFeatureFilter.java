/*
 * A predicate over sidecar display features, exposed as a FrameHandler. apply casts its argument
 * and returns a Boolean, so passing anything other than a SidecarDisplayFeature throws
 * ClassCastException.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldingFeatureFilter extends ContinuationBase implements FrameHandler {

    public static final FoldingFeatureFilter INSTANCE
        = new FoldingFeatureFilter(1);

    /** Type 1 is a fold, type 2 a hinge. */
    public final Boolean isFoldOrHinge(final SidecarDisplayFeature feature) {
        return feature.getType() == 1 || feature.getType() == 2;
    }

    @Override
    public final Object apply(final Object obj) {
        return this.isFoldOrHinge((SidecarDisplayFeature) obj);
    }

    public FoldingFeatureFilter(int arity) {
        super(arity);
    }
}
