package unnamed;

/**
 * BinaryChannel under another name; o sets the call handler. The one-argument constructor
 * makes a holder of that kind with no messenger, name or codec.
 */
public final class HandlerChannel extends BinaryChannel {
    public HandlerChannel(vk messenger, String name, Object codec, int kind) {
        super(messenger, name, codec, kind);
    }

    public HandlerChannel(int kind) {
        super(null, null, null, kind);
    }

    public void o(CallHandler handler) {
        setCallHandler(handler);
    }
}
