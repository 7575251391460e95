/*
 * Computes a salted SHA-256 Merkle tree root over an APK's bytes. The input is the data before the
 * signing block, then the central directory, then a copy of the end-of-central-directory record
 * that ZipUtils.writeSize patches with the signing block's offset. digest sizes the tree levels
 * and lays them into one buffer with the top level first. It fills the levels from the leaves
 * upward through digestBlocks, then hashes the salt plus the first 4096-byte block. digestBlocks
 * cuts its input into 4 MiB chunks, hashes them as ChunkTasks on the shared pool, and joins them
 * with a Phaser before emitting block digests in order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ApkDigester implements AutoCloseable {
    private static final int BLOCK_SIZE = 4096;
    private static final int CHUNK_SIZE = 4194304;
    /**
     * Pool size is one thread per processor, capped at 32.
     */
    public static final int MAX_THREADS = Math.min(32, Runtime.getRuntime().availableProcessors());
    /**
     * digest resets and reuses this for the root hash, so one instance must not run two digest
     * calls at the same time.
     */
    public final MessageDigest digest;
    public final ThreadPoolExecutor executor;
    public final byte[] salt;

    public void close() {
        this.executor.shutdownNow();
    }

    public ApkDigester(byte[] salt) throws NoSuchAlgorithmException {
        // Fixed pool with a four-slot queue. When the queue is full, CallerRunsPolicy runs the
        // chunk on the submitting thread, which also stops digestBlocks from reading further
        // chunks until that chunk is done.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(4), new ThreadPoolExecutor.CallerRunsPolicy());
        this.executor = threadPoolExecutor;
        this.salt = salt;
        this.digest = MessageDigest.getInstance("SHA-256");
    }

    public byte[] digest(DataSource beforeSigningBlock, DataSource centralDirectory, ByteBufferSource eocd) throws IOException {
        int size = eocd.size;
        if (beforeSigningBlock.getSize() % 4096 != 0) {
            throw new IllegalStateException("APK Signing Block size not a multiple of 4096: " + beforeSigningBlock.getSize());
        }
        long signingBlockOffset = beforeSigningBlock.getSize();
        // The EOCD copy is little-endian, as ZIP fields are, and is flipped after reading so
        // writeSize and the ByteBufferSource see it from position 0.
        ByteBuffer allocate = ByteBuffer.allocate(size);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        eocd.read(0L, allocate, size);
        allocate.flip();
        ZipUtils.writeSize(allocate, signingBlockOffset);
        ConcatenatedSource concatenatedSource = new ConcatenatedSource(new DataSource[]{beforeSigningBlock, centralDirectory, new ByteBufferSource(allocate, true)});
        MessageDigest messageDigest = this.digest;
        int digestLength = messageDigest.getDigestLength();
        ArrayList arrayList = new ArrayList();
        // Sizes of the tree levels, from the leaf level up to the level that fits in one block
        long levelSize = concatenatedSource.totalSize;
        // Example: 10485760 input bytes are 2560 blocks, giving 81920 digest bytes (already whole
        // blocks). Those 20 blocks give 640 bytes, padded to 4096. The loop then stops because 640
        // is at most 4096, leaving sizes [81920, 4096].
        do {
            long numBlocks = (levelSize + BLOCK_SIZE - 1) / BLOCK_SIZE;
            levelSize = numBlocks * digestLength;
            arrayList.add(Long.valueOf((levelSize + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE));
        } while (levelSize > 4096);
        // Offsets are filled in reverse level order, so level 0 is the top level at offset 0; for
        // the example above the offsets are [0, 4096, 86016]. Math.toIntExact throws if the
        // running total exceeds the int range.
        int[] levelOffsets = new int[arrayList.size() + 1];
        levelOffsets[0] = 0;
        int i = 0;
        while (i < arrayList.size()) {
            int next = i + 1;
            levelOffsets[next] = levelOffsets[i] + Math.toIntExact(((Long) arrayList.get((arrayList.size() - i) - 1)).longValue());
            i = next;
        }
        ByteBuffer tree = ByteBuffer.allocate(levelOffsets[arrayList.size()]);
        int lastLevel = arrayList.size() - 1;
        int level = lastLevel;
        // Levels are built bottom-up. The last level hashes the APK data itself, and each higher
        // level hashes the finished level just below it, read back as a read-only slice.
        while (level >= 0) {
            DataSink dataSink = new DataSink(3, sliceBuffer(levelOffsets[level], tree, levelOffsets[level + 1]));
            DataSource source;
            if (level == lastLevel) {
                digestBlocks(concatenatedSource, dataSink);
                source = concatenatedSource;
            } else {
                source = new ByteBufferSource(sliceBuffer(levelOffsets[level + 1], tree.asReadOnlyBuffer(), levelOffsets[level + 2]), true);
                digestBlocks(source, dataSink);
            }
            // Zero padding brings this level's digests to a whole block. For 81920 source bytes,
            // 20 digests take 640 bytes, so 3456 zero bytes follow; a total that is an exact
            // multiple of 4096 gets none.
            int used = (int) ((source.getSize() + BLOCK_SIZE - 1) / BLOCK_SIZE * digestLength % BLOCK_SIZE);
            if (used > 0) {
                dataSink.consume(new byte[4096 - used], 0, 4096 - used);
            }
            level--;
        }
        // The root is the top level's single block, which exists because the sizing loop stops
        // only once a level fits in 4096 bytes.
        ByteBuffer root = sliceBuffer(0, tree.asReadOnlyBuffer(), 4096);
        messageDigest.reset();
        byte[] salt = this.salt;
        // A null salt hashes the root block alone.
        if (salt != null) {
            messageDigest.update(salt);
        }
        messageDigest.update(root);
        return messageDigest.digest();
    }

    /**
     * Hashes each 4096-byte block of dataSource and writes the digests to dataSink in block order,
     * whatever order the parallel tasks finish in. Each task is given its starting block index and
     * the shared blockDigests array, and the digests are read from that array in index order after
     * the wait.
     */
    public void digestBlocks(DataSource dataSource, DataSink dataSink) throws IOException {
        long size = dataSource.getSize();
        int blockCount = (int) ((size + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[][] blockDigests = new byte[blockCount][];
        // The phaser starts with the caller registered, and each chunk task is registered before
        // it is queued. arriveAndAwaitAdvance therefore returns only after every registered task
        // has arrived.
        Phaser phaser = new Phaser(1);
        int blockIndex = 0;
        long offset = 0;
        while (offset < size) {
            long end = Math.min(offset + CHUNK_SIZE, size);
            int length = (int) (end - offset);
            int chunkBlocks = (int) ((length + 4095L) / 4096L);
            // The buffer is rounded up to whole blocks and starts zero-filled, so a short final
            // block is hashed with zero padding. For example, a 5000-byte tail gets an 8192-byte
            // buffer, which is two blocks.
            ByteBuffer allocate = ByteBuffer.allocate(chunkBlocks * 4096);
            dataSource.read(offset, allocate, length);
            allocate.rewind();
            ChunkTask chunkTask = new ChunkTask(this, allocate, blockIndex, blockDigests, phaser);
            phaser.register();
            this.executor.execute(chunkTask);
            // A full 4 MiB chunk covers 1024 blocks.
            blockIndex += chunkBlocks;
            offset = end;
        }
        phaser.arriveAndAwaitAdvance();
        for (int i = 0; i < blockCount; i++) {
            byte[] blockDigest = blockDigests[i];
            dataSink.consume(blockDigest, 0, blockDigest.length);
        }
    }

    /**
     * Returns a view of bytes [i, i2) that shares content with byteBuffer and leaves its position
     * untouched. The limit is set before the start, so a start beyond the buffer's old limit is
     * accepted as long as i is at most i2.
     */
    public static ByteBuffer sliceBuffer(int i, ByteBuffer byteBuffer, int i2) {
        ByteBuffer duplicate = byteBuffer.duplicate();
        duplicate.position(0);
        duplicate.limit(i2);
        duplicate.position(i);
        return duplicate.slice();
    }
}
