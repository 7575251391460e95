/*
 * Sidecar display-feature predicate exposed as a FrameHandler; handle casts its item and reports
 * whether the feature should be treated as invalid.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class InvalidFoldFeaturePredicate extends ContinuationBase implements FrameHandler {
    /**
     * Shared instance, created with arity 1.
     */
    public static final InvalidFoldFeaturePredicate INSTANCE = new InvalidFoldFeaturePredicate(1);

    public InvalidFoldFeaturePredicate(int arity) {
        super(arity);
    }

    // A feature is invalid unless it is a fold (type 1) with a non-empty rect
    public final Boolean isInvalidFoldFeature(SidecarDisplayFeature feature) {
        // Dereferences the argument so a null feature fails here with NullPointerException.
        feature.getClass();
        // For example, a type-1 feature whose rect is 0 wide is invalid, as is any feature of type
        // 2.
        return Boolean.valueOf(feature.getType() != 1 || feature.getRect().width() == 0 || feature.getRect().height() == 0);
    }

    @Override
    public final Object handle(Object item) {
        return this.isInvalidFoldFeature((SidecarDisplayFeature) item);
    }
}
