package unnamed;

/**
 * Byte string as the coded reader returns it for a length-delimited field; see BytePayload.
 */
public abstract class LeafBytes extends PreferenceByteString {
}
