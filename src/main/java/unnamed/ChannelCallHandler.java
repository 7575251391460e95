package unnamed;

/**
 * CallHandler under another name: d answers the call, and onMethodCall hands the
 * channel's calls to it.
 */
public interface ChannelCallHandler extends CallHandler {
    void d(ArgumentRecord call, MethodCallResult result);

    @Override
    default void onMethodCall(ArgumentMap call, ChannelReplyResult result) {
        d(call, result);
    }
}
