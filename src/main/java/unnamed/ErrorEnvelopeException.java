package unnamed;

/**
 * An error answer read from an envelope (the Flutter FlutterException): its code, its message as
 * the exception message, and its details.
 */
public class ErrorEnvelopeException extends RuntimeException {
    public final String code;
    public final Object details;

    public ErrorEnvelopeException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
