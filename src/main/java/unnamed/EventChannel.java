package unnamed;

/**
 * A message channel (BinaryChannel kind 3) whose send(message) pushes events to the Dart side.
 */
public final class EventChannel extends BinaryChannel {
    public EventChannel(vk messenger, String name, ByteCodec codec) {
        super(messenger, name, codec, 3);
    }
}
