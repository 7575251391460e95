package unnamed;

/**
 * A CBOR-encoded value of a passkey message. Values sort in canonical CBOR order: first by
 * getTypeCode (the CBOR major type), then as each subclass defines.
 */
public abstract class EncodedValue implements Comparable {
    /** The CBOR major type of this value, e.g. 3 for a text string. */
    public abstract int getTypeCode();

    /** The major type an initial byte encodes: its top three bits. */
    public static int typeCodeOf(byte initialByte) {
        return (initialByte >> 5) & 0x07;
    }
}
