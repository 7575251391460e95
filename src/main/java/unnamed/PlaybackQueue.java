package unnamed;

import java.util.ArrayDeque;

/**
 * PCM of a live call waiting for the speaker, in arrival order; queued counts its bytes not yet
 * played. Used under the call's stateLock.
 */
public class PlaybackQueue {
    /** Most PCM that may wait: two minutes of 24 kHz 16-bit mono audio. */
    public static final long MAX_QUEUED_BYTES = 5760000L;

    public final ArrayDeque items = new ArrayDeque();
    public long queued;

    /** Queues data; throws when it would make the queue longer than MAX_QUEUED_BYTES. */
    public final void append(byte[] data) {
        if (queued + data.length > MAX_QUEUED_BYTES) {
            throw new IllegalStateException("Live audio arrived faster than the speaker can play it.");
        }
        items.addLast(new AudioChunk(data));
        queued += data.length;
    }

    /** Marks count bytes of the first chunk as played, dropping the chunk once it is used up. */
    public final void consume(int count) {
        AudioChunk head = (AudioChunk) items.peekFirst();
        if (head == null) {
            return;
        }
        head.offset += count;
        queued -= count;
        if (head.offset >= head.bytes.length) {
            items.removeFirst();
        }
    }
}
