package unnamed;

/**
 * Create-credential failure base of UserCanceledException; the state is kept by
 * CredentialException.
 */
public abstract class CredentialFailure extends CreateException {
    public CredentialFailure(String type, CharSequence errorMessage) {
        super(type, errorMessage);
    }
}
