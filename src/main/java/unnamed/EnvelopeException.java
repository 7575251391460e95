package unnamed;

/**
 * ErrorEnvelopeException under the name the JSON method codec throws it by.
 */
public class EnvelopeException extends ErrorEnvelopeException {
    public EnvelopeException(String code, String message, Object details) {
        super(code, message, details);
    }
}
