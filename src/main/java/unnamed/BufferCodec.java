package unnamed;

/**
 * Copies part of a byte array into a new array.
 */
public interface BufferCodec {
    byte[] copyOfRange(byte[] source, int offset, int length);
}
