package unnamed;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Phaser;

/**
 * Digests one chunk of ApkDigester's input, block by block (4096 bytes), as salt plus block with
 * the digester's algorithm, into blockDigests from firstBlock on. It arrives at the phaser and
 * leaves it when done, failed or not.
 */
public final class ChunkTask implements Runnable {
    public final ApkDigester digester;
    public final ByteBuffer chunk;
    public final int firstBlock;
    public final byte[][] blockDigests;
    public final Phaser phaser;

    public ChunkTask(ApkDigester digester, ByteBuffer chunk, int firstBlock, byte[][] blockDigests, Phaser phaser) {
        this.digester = digester;
        this.chunk = chunk;
        this.firstBlock = firstBlock;
        this.blockDigests = blockDigests;
        this.phaser = phaser;
    }

    @Override
    public void run() {
        try {
            // the digester's own MessageDigest is not shared between threads
            MessageDigest digest = MessageDigest.getInstance(digester.digest.getAlgorithm());
            int blocks = chunk.capacity() / 4096;
            for (int i = 0; i < blocks; i++) {
                digest.reset();
                if (digester.salt != null) {
                    digest.update(digester.salt);
                }
                digest.update(ApkDigester.sliceBuffer(i * 4096, chunk, (i + 1) * 4096));
                blockDigests[firstBlock + i] = digest.digest();
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            phaser.arriveAndDeregister();
        }
    }
}
