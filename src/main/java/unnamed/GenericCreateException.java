package unnamed;

/**
 * Create-credential failure of unknown cause (any provider code other than CREATE_CANCELED and
 * CREATE_INTERRUPTED).
 */
public final class GenericCreateException extends CreateException {
    public GenericCreateException(CharSequence message) {
        super("android.credentials.CreateCredentialException.TYPE_UNKNOWN", message);
    }
}
