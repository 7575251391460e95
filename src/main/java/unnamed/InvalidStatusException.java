package unnamed;

/**
 * Thrown by StatusCode.fromString for a status string that is not a known one.
 */
public final class InvalidStatusException extends Exception {
    public InvalidStatusException(String message) {
        super(message);
    }
}
