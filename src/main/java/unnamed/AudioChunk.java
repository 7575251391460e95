package unnamed;

/**
 * PCM waiting in a PlaybackQueue; offset is how much of bytes the speaker already took.
 */
public final class AudioChunk {
    public final byte[] bytes;
    public int offset;

    public AudioChunk(byte[] bytes) {
        this.bytes = bytes;
    }
}
