package unnamed;

/**
 * The create-credential flow was interrupted and may be retried (provider code
 * CREATE_INTERRUPTED).
 */
public final class InterruptedCreateException extends CreateException {
    public InterruptedCreateException(CharSequence message) {
        super("android.credentials.CreateCredentialException.TYPE_INTERRUPTED", message);
    }
}
