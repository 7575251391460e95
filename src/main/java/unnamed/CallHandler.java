package unnamed;

/**
 * Answers the method calls that arrive on a method channel (the Flutter MethodCallHandler).
 * The handler must answer result exactly once, now or later.
 */
public interface CallHandler {
    void onMethodCall(ArgumentMap call, ChannelReplyResult result);
}
