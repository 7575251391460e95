package unnamed;

/**
 * Credential Manager failure handed to a request's callback (onFailure). Both families, the
 * get-credential exceptions (CodeException) and the create-credential exceptions
 * (CredentialException), keep their type string and message here.
 */
public abstract class CallbackEvent extends Exception {
    /** Type string that names the failure, e.g. "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL". */
    public final String type;
    /** Message as given; may be null. */
    public final CharSequence errorMessage;

    public CallbackEvent(String type, CharSequence errorMessage) {
        super(errorMessage != null ? errorMessage.toString() : null);
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public final String getType() {
        return this.type;
    }

    public final CharSequence getErrorMessage() {
        return this.errorMessage;
    }
}
