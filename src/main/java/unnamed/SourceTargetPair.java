/*
 * Immutable pair that keeps a source reference and a target reference together.
 */
package unnamed;

public final class SourceTargetPair {
    public final SourceRef source;
    public final TargetRef target;

    public SourceTargetPair(SourceRef sourceRef, TargetRef targetRef) {
        this.source = sourceRef;
        this.target = targetRef;
    }
}
