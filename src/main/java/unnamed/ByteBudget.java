package unnamed;

/**
 * The byte budget of one extraction: value counts the bytes of the frames stored so far and
 * starts at 0. ContentExtractor.storeFrameJpeg refuses a frame that would pass the output limit.
 */
public final class ByteBudget extends FrameSink {

    public ByteBudget() {
        super(0L);
    }
}
