/*
 * Predicate over sidecar display features, shared as INSTANCE. It returns FALSE only when the
 * feature's rect has both zero width and zero height.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class NonEmptyFeatureFilter
extends LambdaBase
implements FrameHandler {

    public static final NonEmptyFeatureFilter INSTANCE = new NonEmptyFeatureFilter(1);

    public NonEmptyFeatureFilter(int arity) {
        super(arity);
    }

    public final Boolean isNonEmpty(SidecarDisplayFeature sidecarDisplayFeature) {
        sidecarDisplayFeature.getClass();
        // A 0×100 rect returns TRUE, and only 0×0 reaches FALSE.
        if (sidecarDisplayFeature.getRect().width() == 0) {
            boolean isEmpty;
            if (sidecarDisplayFeature.getRect().height() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (!isEmpty) return Boolean.TRUE;
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

	@Override
    public final Object invoke(Object object) {
        // An argument that is not a SidecarDisplayFeature fails the cast with a
        // ClassCastException.
        return isNonEmpty((SidecarDisplayFeature)object);
    }
}
