/*
 * Pairs a MessageDigest with a buffer size and a mutable dirty flag, which starts false because
 * the constructor leaves it unset.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class DigestState {
    public boolean dirty;
    public final MessageDigest digest;
    public final int bufferSize;

    public DigestState(MessageDigest digest, int bufferSize) {
        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        this.digest = digest;
        this.bufferSize = bufferSize;
    }
}
