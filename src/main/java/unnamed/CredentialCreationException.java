package unnamed;

/**
 * Create-credential failure base of the passkey DOM exception; the state is kept by
 * CredentialException.
 */
public abstract class CredentialCreationException extends CreateException {
    public CredentialCreationException(String type, CharSequence errorMessage) {
        super(type, errorMessage);
    }
}
