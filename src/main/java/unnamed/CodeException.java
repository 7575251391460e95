package unnamed;

/**
 * Get-credential failure: the type string says which one (no credential, cancelled, interrupted,
 * unknown); FollowUpReminders.createCodeException picks the subclass from the provider's code.
 */
public abstract class CodeException extends CallbackEvent {
    public CodeException(String type, CharSequence errorMessage) {
        super(type, errorMessage);
    }
}
