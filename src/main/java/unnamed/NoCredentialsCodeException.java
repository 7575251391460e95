package unnamed;

/**
 * No credential is available for the request (provider code GET_NO_CREDENTIALS).
 */
public final class NoCredentialsCodeException extends CodeException {
    public NoCredentialsCodeException(CharSequence description) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", description);
    }
}
