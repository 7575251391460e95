package unnamed;

/**
 * A method channel as a sender of calls toward Dart; BinaryChannel is the one implementation.
 */
public interface NativeChannel {
    void invokeMethod(String method, Object arguments, MethodResult callback);
}
