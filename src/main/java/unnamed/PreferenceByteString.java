package unnamed;

/**
 * Byte string under the name the preference serializer uses; see BytePayload.
 */
public abstract class PreferenceByteString extends Secret {

    /**
     * Copies length bytes from offset.
     */
    public static PreferenceByteString d(byte[] bytes, int offset, int length) {
        return BytePayload.copyFrom(bytes, offset, length);
    }

    /**
     * Copies the first amount bytes to the start of into.
     */
    public final void e(int amount, byte[] into) {
        copyTo(amount, into);
    }
}
