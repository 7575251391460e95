package unnamed;

/**
 * MethodResult under another obfuscated name; c is its success answer.
 */
public interface MethodCallResult extends MethodChannelResult {
    default void c(Object result) {
        success(result);
    }
}
