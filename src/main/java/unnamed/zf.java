package unnamed;

/**
 * MethodResult under another obfuscated name; c is its success answer.
 */
public interface zf extends u50 {
    default void c(Object result) {
        success(result);
    }
}
