package unnamed;

/**
 * Takes the error answer of a method call: a code, a message and optional details.
 */
public interface ErrorReplier {
    void error(String code, String message, Object details);
}
