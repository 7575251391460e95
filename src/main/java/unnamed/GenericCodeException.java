package unnamed;

/**
 * Get-credential failure of unknown cause (any provider code that is not one of the known ones).
 */
public final class GenericCodeException extends CodeException {
    public GenericCodeException(CharSequence description) {
        super("android.credentials.GetCredentialException.TYPE_UNKNOWN", description);
    }
}
