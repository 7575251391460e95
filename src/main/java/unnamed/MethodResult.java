package unnamed;

/**
 * The answer to one method call (the Flutter MethodChannel result): exactly one of success, error
 * or notImplemented is called. deliver and report are the same two answers under the names some
 * callers use.
 */
public interface MethodResult extends ErrorReplier {
    void success(Object result);

    void notImplemented();

    default void deliver(Object result) {
        success(result);
    }

    default void report(String code, String message, Object details) {
        error(code, message, details);
    }
}
