/*
 * An UnsupportedOperationException carrying a Feature, whose message is "Missing " followed by
 * that feature.
 */
package unnamed;

public final class MissingFeatureException extends UnsupportedOperationException {
    public final Feature feature;

    @Override
    public final String getMessage() {
        return "Missing " + feature;
    }

    public MissingFeatureException(Feature feature) {
        super();
        this.feature = feature;
    }
}
