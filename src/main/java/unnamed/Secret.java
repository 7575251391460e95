package unnamed;

/**
 * Byte string as a message's bytes field holds it; see BytePayload.
 */
public abstract class Secret extends BytePayload {
    public static final Secret EMPTY = new LiteralBytes(new byte[0]);
}
