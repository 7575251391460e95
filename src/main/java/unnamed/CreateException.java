package unnamed;

/**
 * Create-credential failure as FollowUpReminders.exceptionForCreate returns it; the state is kept
 * by CredentialException.
 */
public abstract class CreateException extends CredentialException {
    public CreateException(String type, CharSequence errorMessage) {
        super(type, errorMessage);
    }
}
