package unnamed;

/**
 * The byte budget of one extraction (a Kotlin LongRef, like MessageChannel) under the name
 * TimedVideoFrameExtractor gives it: value is the number of frame bytes stored so far.
 */
public class FrameSink extends MessageChannel {

    public FrameSink(long value) {
        super(value);
    }
}
