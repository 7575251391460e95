package unnamed;

/**
 * Thrown while parsing a failure type that matches none of the known ones; the caller catches it
 * and falls back to a CustomCredentialException.
 */
public final class UnknownCodeException extends Exception {
    public UnknownCodeException() {
        super("Unknown credential exception type");
    }
}
