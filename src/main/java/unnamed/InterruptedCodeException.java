package unnamed;

/**
 * The get-credential flow was interrupted and may be retried (provider code GET_INTERRUPTED).
 */
public final class InterruptedCodeException extends CodeException {
    public InterruptedCodeException(CharSequence description) {
        super("android.credentials.GetCredentialException.TYPE_INTERRUPTED", description);
    }
}
