package unnamed;

/**
 * MethodResult under another name; b is its error answer.
 */
public interface MethodChannelResult extends MethodResult {
    default void b(String code, String message, Object details) {
        error(code, message, details);
    }
}
