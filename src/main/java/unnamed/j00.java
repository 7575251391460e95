package unnamed;

/** The shared empty byte array. */
public final class j00 {
    public static final byte[] b = new byte[0];
}
