package unnamed;

/**
 * Capacity of a channel created with the default buffer (Channel.BUFFERED): 64 elements.
 */
public final class BufferDefaults {
    public static final int defaultCapacity = 64;

    private BufferDefaults() {
    }
}
