package unnamed;

/**
 * Up to 480 PCM samples of a PlaybackMeter: the sample number it starts at, how many it holds
 * and the sum of their squares.
 */
public final class SampleBlock {
    public final long start;
    public int count;
    public double sumOfSquares;

    public SampleBlock(long start) {
        this.start = start;
    }
}
