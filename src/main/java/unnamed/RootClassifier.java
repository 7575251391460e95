package unnamed;

/** Marks the missing-root case of the trace tree; MissingRootEntry holds the one instance. */
public final class RootClassifier {
}
