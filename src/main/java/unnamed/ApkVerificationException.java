package unnamed;

/**
 * A downloaded update package that failed a check against its release or the installed app; the
 * message says which check and is shown to the user.
 */
public final class ApkVerificationException extends Exception {
    public ApkVerificationException(String message) {
        super(message);
    }
}
