package unnamed;

/** The shared empty byte array. */
public final class EmptyByteArray {
    public static final byte[] b = new byte[0];
}
