package unnamed;

/**
 * MethodResult under another name; c is its success answer.
 */
public interface MethodCallResult extends MethodChannelResult {
    default void c(Object result) {
        success(result);
    }
}
