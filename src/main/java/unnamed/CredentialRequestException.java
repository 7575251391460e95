package unnamed;

/**
 * Credential request failure handed to ResultListener.onFailure: an error code and a message.
 */
public final class CredentialRequestException extends Exception {
    public final ErrorCode errorCode;

    public CredentialRequestException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
