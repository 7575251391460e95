package unnamed;

/**
 * The user cancelled the get-credential flow (provider code GET_CANCELED_TAG).
 */
public final class CanceledCodeException extends CodeException {
    public CanceledCodeException(CharSequence description) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", description);
    }
}
