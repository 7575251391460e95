/*
 * Audio level meter: appendSamples decodes byte pairs into samples and groups them into blocks of
 * at most 480, each keeping a sum of squares. readLevel turns the blocks between the previous and
 * the new window start into a peak level, smooths it over time and discards blocks that lie wholly
 * before the window. readLevel refuses a window start lower than the stored one, and reset clears
 * all state.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class PlaybackMeter {
    public final ArrayDeque blocks = new ArrayDeque<>();
    public long windowStartFrame;
    public long sampleCount;
    public double smoothedLevel;
    /**
     * Holds the timestamp passed to the previous readLevel call; 0, when fresh or after reset,
     * gives the first step an elapsed of 20.
     */
    public long lastFrame;
    /**
     * Holds the timestamp of the last call that advanced the window; the target falls to 0 once
     * more than 40 passes without an advance.
     */
    public long lastTimestamp;
    public double peakLevel;

    public final double readLevel(final long windowStartFrame, final long lastTimestamp, final boolean active) {
        if (windowStartFrame < this.windowStartFrame) {
            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
            return 0.0;
        }
        final ArrayDeque blocks = this.blocks;
        if (windowStartFrame > this.windowStartFrame) {
            double peak = 0.0;
            final Iterator iterator = blocks.iterator();
            while (iterator.hasNext()) {
                final SampleBlock block = (SampleBlock) iterator.next();
                if (block.start >= windowStartFrame) {
                    break;
                }
                // only blocks that reach past the previous window start count
                if (block.start + block.count > this.windowStartFrame) {
                    // A block's level is its RMS times 5: 480 samples of 0.1 give sumOfSquares
                    // 4.8, RMS 0.1 and level 0.5. An empty block counts as 0 rather than dividing
                    // by zero.
                    peak = Math.max(peak, block.count == 0 ? 0.0 : Range.coerceAtLeast(Math.sqrt(block.sumOfSquares / block.count) * 5.0, 0.0));
                }
            }
            this.peakLevel = peak;
            this.lastTimestamp = lastTimestamp;
            this.windowStartFrame = windowStartFrame;
        }
        while (true) {
            final SampleBlock first = (SampleBlock) blocks.peekFirst();
            // Drops blocks that end at or before the new window start; a block that straddles it
            // stays for the next peak scan.
            if (first == null || first.start + first.count > windowStartFrame) {
                break;
            }
            blocks.removeFirst();
        }
        double elapsed;
        if (this.lastFrame == 0L) {
            elapsed = 20.0;
        }
        else {
            // The gap is clamped to 0..250, so a timestamp going backwards cannot make the
            // smoothing step negative and a long pause cannot overshoot it.
            elapsed = Range.coerceIn(lastTimestamp - this.lastFrame, 0L, 250L);
        }
        this.lastFrame = lastTimestamp;
        if (active) {
            final double target = (lastTimestamp - this.lastTimestamp <= 40L) ? this.peakLevel : 0.0;
            // Exponential approach to the target, faster when rising (time constant 35) than when
            // falling (120): from 0 toward 0.5 with an elapsed of 20, the step is 1 - e^(-20/35) ≈
            // 0.435, giving about 0.218.
            this.smoothedLevel += (target - this.smoothedLevel) * (1.0 - Math.exp(-elapsed / ((target > this.smoothedLevel) ? 35.0 : 120.0)));
            if (this.smoothedLevel < 0.002) {
                this.smoothedLevel = 0.0;
            }
            return Range.coerceAtLeast(this.smoothedLevel, 0.0);
        }
        // An inactive meter zeroes both the peak and the smoothed level, so the next active read
        // rises from 0.
        return this.smoothedLevel = (this.peakLevel = 0.0);
    }

    public final void appendSamples(final byte[] array, final int offset, final int length) {
        // Offset and length must be even so that the two bytes of each sample stay together.
        if (offset < 0 || length < 0 || offset % 2 != 0 || length % 2 != 0 || offset > array.length - length) {
            MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
            return;
        }
        final IntStepRange range = Range.until(offset, length + offset);
        int index = range.first;
        final int last = range.last;
        final int step = (range.step > 0) ? 2 : -2;
        if (step == 0) {
            MethodCallHandler.throwIllegalArgumentMessage("Step must be non-zero.");
            return;
        }
        final int end = Progressions.lastElement(index, last, step);
        if ((step > 0 && index <= end) || (step < 0 && end <= index)) {
            while (true) {
                final SampleBlock tail = (SampleBlock)this.blocks.peekLast();
                SampleBlock lastElement;
                if (tail != null && tail.count < 480) {
                    lastElement = tail;
                }
                else {
                    lastElement = new SampleBlock(this.sampleCount);
                    this.blocks.add(lastElement);
                }
                // 16-bit little-endian PCM sample
                final int n3 = (short)((array[index + 1] & 0xFF) << 8 | (array[index] & 0xFF));
                final double n4 = n3 / 32768.0;
                lastElement.sumOfSquares += n4 * n4;
                ++lastElement.count;
                ++this.sampleCount;
                if (index == end) {
                    break;
                }
                index += step;
            }
        }
        // A bound check: nothing is dropped here, since trimming happens in readLevel, so more than
        // 1001 blocks means readLevel stopped trimming and the meter fails (CheckFailures throws).
        if (this.blocks.size() > 1001) {
            CheckFailures.error("Playback meter exceeded the bounded audio buffer.");
        }
    }

    public final void reset() {
        this.blocks.clear();
        this.sampleCount = 0L;
        this.windowStartFrame = 0L;
        this.lastFrame = 0L;
        this.lastTimestamp = 0L;
        this.peakLevel = 0.0;
        this.smoothedLevel = 0.0;
    }
}
