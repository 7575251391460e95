package unnamed;

/**
 * Create-credential failure: the type string says which one (user cancel, interrupted, a passkey
 * DOM error, a custom type or unknown). Pairs.createCredentialException rebuilds one from a type
 * and message.
 */
public abstract class CredentialException extends CallbackEvent {
    public CredentialException(String type, CharSequence errorMessage) {
        super(type, errorMessage);
    }
}
