package unnamed;

/**
 * Credential request failure handed to ResultListener.onFailure: an error code and a message.
 */
public final class sd extends Exception {
    public final ErrorCode errorCode;

    public sd(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
