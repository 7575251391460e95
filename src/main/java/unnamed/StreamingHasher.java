/*
 * Feeds byte arrays into two 64-bit accumulators 16 bytes at a time and keeps leftover bytes in a
 * small little-endian buffer between calls. update either appends the input to the buffer, or
 * fills the buffer to a full stripe, flushes it, and then consumes whole stripes straight from the
 * input. Each stripe is read as two little-endian longs, one mixed into each accumulator, and adds
 * 16 to totalLength.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StreamingHasher {
    public final ByteBuffer buffer;
    public final int stripeLength;
    public final int blockLength;
    public long accumulator1;
    public long accumulator2;
    /**
     * Counts only the bytes already mixed in; bytes still waiting in the buffer are not included.
     */
    public int totalLength;

    public StreamingHasher() {
        this.buffer = ByteBuffer.allocate(23).order(ByteOrder.LITTLE_ENDIAN);
        this.stripeLength = 16;
        this.blockLength = 16;
        this.accumulator1 = 0L;
        this.accumulator2 = 0L;
        this.totalLength = 0;
    }

    public final void flushBuffer() {
        ByteBuffer byteBuffer = this.buffer;
        // flip makes the written bytes readable, and the compact below moves any unread tail to
        // the front so that later writes append after it.
        byteBuffer.flip();

        // Only whole 16-byte blocks are consumed here; any shorter remainder stays buffered.
        while (byteBuffer.remaining() >= this.blockLength) {
            processStripe(byteBuffer);
        }

        byteBuffer.compact();
    }

    public final void processStripe(ByteBuffer byteBuffer) {
        long first = byteBuffer.getLong();
        long second = byteBuffer.getLong();
        long accumulator1 = this.accumulator1;

        // Each half is multiplied, rotated and multiplied again, then XORed into its accumulator;
        // the accumulator is then rotated, combined, scaled by 5 and offset. accumulator2 adds the
        // freshly updated accumulator1, so the two halves must run in this order.
        this.accumulator1 = Long.rotateLeft(first * -8663945395140668459L, 31) * 5545529020109919103L ^ accumulator1;
        long rotated = Long.rotateLeft(this.accumulator1, 27);
        long accumulator2 = this.accumulator2;
        this.accumulator1 = (rotated + accumulator2) * 5L + 1390208809L;

        this.accumulator2 = Long.rotateLeft(second * 5545529020109919103L, 33) * -8663945395140668459L ^ accumulator2;
        this.accumulator2 = (Long.rotateLeft(this.accumulator2, 31) + this.accumulator1) * 5L + 944331445L;

        this.totalLength += this.stripeLength;
    }

    public final StreamingHasher update(byte[] input) {
        ByteBuffer wrap = ByteBuffer.wrap(input, 0, input.length).order(ByteOrder.LITTLE_ENDIAN);
        int remaining = wrap.remaining();
        ByteBuffer buffer = this.buffer;
        // Input that fits in the free space is appended, and the buffer is flushed once fewer than
        // 8 bytes of room remain.
        if (remaining <= buffer.remaining()) {
            buffer.put(wrap);
            if (buffer.remaining() < 8) {
                flushBuffer();
            }
            return this;
        } else {
            // Otherwise the buffer is first topped up to a full stripe from the input, which keeps
            // the buffered bytes ahead of the new ones; for example, at position 5 the loop copies
            // 11 bytes.
            for (int i = this.stripeLength - buffer.position(); i > 0; i--) {
                buffer.put(wrap.get());
            }

            flushBuffer();

            // Whole stripes are read directly from the input, and the tail of fewer than 16 bytes
            // is stored in the buffer for the next call.
            while (wrap.remaining() >= this.blockLength) {
                processStripe(wrap);
            }

            buffer.put(wrap);
            return this;
        }
    }
}
