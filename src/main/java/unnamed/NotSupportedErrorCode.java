package unnamed;

/**
 * DOM error "androidx.credentials.TYPE_NOT_SUPPORTED_ERROR": the operation is not supported.
 */
public final class NotSupportedErrorCode extends DomError {
    public NotSupportedErrorCode() {
        super("androidx.credentials.TYPE_NOT_SUPPORTED_ERROR");
    }
}
