package unnamed;

/**
 * DOM error "androidx.credentials.TYPE_SECURITY_ERROR": the operation is insecure.
 */
public final class SecurityErrorCode extends DomError {
    public SecurityErrorCode() {
        super("androidx.credentials.TYPE_SECURITY_ERROR");
    }
}
