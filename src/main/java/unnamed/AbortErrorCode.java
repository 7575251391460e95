package unnamed;

/**
 * DOM error "androidx.credentials.TYPE_ABORT_ERROR": the operation was aborted.
 */
public final class AbortErrorCode extends DomError {
    public AbortErrorCode() {
        super("androidx.credentials.TYPE_ABORT_ERROR");
    }
}
