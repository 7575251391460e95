package unnamed;

/**
 * BufferCodec under its short method name a.
 */
public interface ByteRangeCopier extends BufferCodec {
    byte[] a(byte[] bytes, int offset, int length);

    @Override
    default byte[] copyOfRange(byte[] source, int offset, int length) {
        return a(source, offset, length);
    }
}
