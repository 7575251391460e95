/*
 * Converts incoming PCM audio into a mono, 16-bit, 24 kHz WAV file. The constructor truncates the
 * file and reserves a blank 44-byte header. appendSamples checks the format, downmixes each frame
 * to one channel, smooths it and resamples it to 24 kHz by linear interpolation, handing each
 * output sample to writeSample, which buffers and flushes the bytes. finish writes the last
 * buffer, fills in the header with the final sizes, syncs the file and returns the duration in
 * seconds. The first appendSamples call fixes the input format for the rest of the file, and close
 * only closes the file, so finish has to run before it.
 */
package unnamed;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WavWriter implements AutoCloseable {
    private static final int CHANNELS = 1;
    private static final int SAMPLE_RATE = 24_000;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int SUPPORTED_INPUT_MIN_SAMPLE_RATE = 8_000;
    private static final int SUPPORTED_INPUT_MAX_SAMPLE_RATE = 192_000;
    private static final int SUPPORTED_INPUT_MIN_CHANNELS = 1;
    private static final int SUPPORTED_INPUT_MAX_CHANNELS = 8;
    /**
     * Caps both the input frames and the output samples at two minutes.
     */
    private static final long MAX_DURATION_SECONDS = 120L;
    /**
     * Size of the canonical PCM WAV header that finish writes over the placeholder.
     */
    private static final int HEADER_BYTES = 44;
    private static final int BUFFER_SIZE = 8192;
    private static final long MAX_OUTPUT_FILE_BYTES = 6_291_456L;
    /**
     * 2,880,000 output samples: 120 seconds at 24,000 Hz.
     */
    private static final long MAX_OUTPUT_FRAMES = MAX_DURATION_SECONDS * SAMPLE_RATE;

    public final RandomAccessFile output;
    public final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Bytes in buffer not yet written to the file; it stays even because each sample adds two
     * bytes and a full 8192-byte buffer is flushed.
     */
    public int bufferLength;
    /**
     * Output samples written so far at 24 kHz; used for resampling positions, the size limits and
     * the header.
     */
    public long totalSamples;
    /**
     * Input frames consumed so far, counted at the input rate.
     */
    public long frameCount;
    /**
     * Input format, fixed by the first appendSamples call; a sampleRate of 0 means no call has
     * happened yet.
     */
    public int sampleRate;
    public int channels;
    public int encoding;
    /**
     * Smoothed value of the previous input frame, used as the left end of the interpolation.
     */
    public double previousSample;
    /**
     * Two cascaded one-pole low-pass stages; the second, smoothedState, is what the resampler
     * reads.
     */
    public double smoothedSample;
    public double smoothedState;
    /**
     * 1.0 leaves samples unfiltered; the first appendSamples call sets a lower value when the
     * input rate is above 24 kHz.
     */
    public double smoothingAlpha = 1.0;
    /**
     * Set once finish has written the header; a second finish call fails.
     */
    public boolean finalized;

    public WavWriter(File output) {
        try {
            RandomAccessFile opened = new RandomAccessFile(output, "rw");
            // Truncates existing content so a reused file starts empty before the header space is
            // reserved.
            opened.setLength(0);
            // placeholder header, rewritten by finish()
            opened.write(new byte[HEADER_BYTES]);
            this.output = opened;
        } catch (Throwable t) { throw rethrow(t); }
    }

    public final void appendSamples(int inputSampleRate, int inputChannels, ByteBuffer samples, int pcmEncoding) {
        try {
            if (!(inputSampleRate >= SUPPORTED_INPUT_MIN_SAMPLE_RATE
                    && inputSampleRate <= SUPPORTED_INPUT_MAX_SAMPLE_RATE
                    && inputChannels >= SUPPORTED_INPUT_MIN_CHANNELS
                    && inputChannels <= SUPPORTED_INPUT_MAX_CHANNELS)) {
                MethodCallHandler.throwIllegalArgumentMessage("This audio sample format is not supported.");
                return;
            }
            // Only ENCODING_PCM_16BIT and ENCODING_PCM_FLOAT are accepted.
            if (!ArrayUtils.listOf(new Integer[]{android.media.AudioFormat.ENCODING_PCM_16BIT, android.media.AudioFormat.ENCODING_PCM_FLOAT}).contains(pcmEncoding)) {
                MethodCallHandler.throwIllegalArgumentMessage("Choose standard 16-bit WAV or M4A audio.");
                return;
            }
            // The first call records the format, and every later call must match it exactly; at 24
            // kHz or below alpha stays 1.0, so the smoother passes samples through unchanged.
            if (this.sampleRate == 0) {
                sampleRate = inputSampleRate;
                channels = inputChannels;
                encoding = pcmEncoding;
                // low-pass coefficient used before downsampling higher input rates
                smoothingAlpha = inputSampleRate > SAMPLE_RATE
                        ? 1.0 - Math.exp(-56548.66776461628 / inputSampleRate)
                        : 1.0;
            }
            if (this.sampleRate != inputSampleRate || this.channels != inputChannels || this.encoding != pcmEncoding) {
                MethodCallHandler.throwIllegalArgumentMessage("This audio changes format during playback. Export it as a single WAV or M4A file first.");
                return;
            }
            // Float samples take 4 bytes each and 16-bit samples take 2.
            int bytesPerSamplePerChannel = this.encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT ? Float.BYTES : BITS_PER_SAMPLE / 8;
            // The buffer must hold whole frames; stereo 16-bit input, for example, needs a
            // multiple of 4 bytes, so 6 bytes are refused.
            if (!(samples.remaining() % (bytesPerSamplePerChannel * this.channels) == 0)) {
                MethodCallHandler.throwIllegalArgumentMessage("The audio contains an incomplete sample.");
                return;
            }
            while (samples.hasRemaining()) {
                // Input beyond 120 seconds at the input rate is refused; sampleRate times the long
                // constant is computed as a long.
                if (frameCount >= sampleRate * MAX_DURATION_SECONDS) {
                    MethodCallHandler.throwIllegalArgumentMessage("Shared AI voice input supports recordings up to 2 minutes. Choose a shorter recording.");
                    break;
                }
                double mixedSample = 0.0;
                // Channels are averaged into one value on the 16-bit scale, with float samples
                // first scaled by pcmFloatToShort.
                for (int channel = 0; channel < this.channels; channel++) {
                    mixedSample += encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT
                            ? pcmFloatToShort(samples.getFloat())
                            : samples.getShort();
                }
                mixedSample /= this.channels;

                // Each stage moves toward its input by alpha; with alpha 1.0 both stages simply
                // equal mixedSample.
                smoothedSample += smoothingAlpha * (mixedSample - smoothedSample);
                smoothedState += smoothingAlpha * (smoothedSample - smoothedState);

                // emit every output sample that falls at or before this input frame, interpolating linearly
                while (true) {
                    // Output sample n sits at input position n * inputRate / 24000; at 48 kHz, for
                    // example, output 3 sits at input frame 6.
                    double targetPosition = totalSamples * (double) sampleRate / SAMPLE_RATE;
                    if (!(targetPosition <= frameCount)) {
                        break;
                    }
                    // Interpolates between frame frameCount - 1 and the current frame: at 16 kHz,
                    // output 1 sits at position 0.667, so at frameCount 1 the fraction is 0.667 of
                    // the way from the previous frame to this one.
                    double fraction = ClampUtils.coerceAtLeast(targetPosition - (frameCount - 1), 0.0);
                    // The first frame has no predecessor, so output 0 takes the first frame's
                    // value directly.
                    double output2 = frameCount == 0 ? smoothedState : previousSample + fraction * (smoothedState - previousSample);
                    // A false result means the sample was not written, and processing of this
                    // buffer stops.
                    if (!writeSample(output2)) {
                        return;
                    }
                }
                // Saved before frameCount advances so that the next frame interpolates from this
                // one.
                previousSample = smoothedState;
                frameCount++;
            }
        } catch (Throwable t) { throw rethrow(t); }
    }

    public final double finish() {
        try {
            if (!finalized) {
                // An empty recording is refused before any header is written.
                if (!(totalSamples > 0)) {
                    MethodCallHandler.throwIllegalArgumentMessage("This recording contains no audio samples.");
                    return 0.0;
                }
                if (bufferLength > 0) {
                    output.write(buffer, 0, bufferLength);
                    bufferLength = 0;
                }
                // Each output sample is 2 bytes; the int cast fits because writeSample keeps the
                // file within 6,291,456 bytes.
                int dataBytes = (int) (totalSamples * (BITS_PER_SAMPLE / 8));
                ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
                Charset charset = TextCharsets.DEFAULT;
                header.put("RIFF".getBytes(charset));
                // The RIFF chunk size counts everything after its first 8 bytes: 36 more header
                // bytes plus the data.
                header.putInt(36 + dataBytes);
                header.put("WAVEfmt ".getBytes(charset));
                // A 16-byte fmt chunk with format 1, integer PCM, and one channel.
                header.putInt(16);
                header.putShort((short) 1);
                header.putShort((short) CHANNELS);
                header.putInt(SAMPLE_RATE);
                // Byte rate 48,000 (24,000 × 1 × 2), followed by a block align of 2 bytes.
                header.putInt(SAMPLE_RATE * CHANNELS * (BITS_PER_SAMPLE / 8));
                header.putShort((short) (CHANNELS * (BITS_PER_SAMPLE / 8)));
                header.putShort((short) BITS_PER_SAMPLE);
                header.put("data".getBytes(charset));
                header.putInt(dataBytes);
                // replace the placeholder header now that the data size is known
                output.seek(0);
                output.write(header.array());
                FileDescriptor fd = output.getFD();
                // Syncing the descriptor forces the data and the header to storage before the file
                // is marked finalized.
                fd.sync();
                finalized = true;
            } else {
                // A second finish call fails through CheckFailures.error.
                CheckFailures.error("Check failed.");
                return 0.0;
            }
            // Duration in seconds at 24 kHz; 36,000 samples, for example, give 1.5.
            return totalSamples / (double) SAMPLE_RATE;
        } catch (Throwable t) { throw rethrow(t); }
    }

    @Override
    public final void close() throws IOException {
        // Closing does not finish the file; without finish the header stays zero-filled.
        output.close();
    }

    private static double pcmFloatToShort(float sample) {
        // NaN fails this comparison and maps to 0.0, and so does infinity, since its absolute
        // value exceeds Double.MAX_VALUE.
        if (!(Math.abs(sample) <= Double.MAX_VALUE)) return 0.0;
        // Values below -1.0 are clipped to -1.0 and then scaled, so 0.5 becomes 16383.5;
        // writeSample later clamps the result to the 16-bit range.
        double clipped = ClampUtils.coerceAtLeast(sample, -1.0);
        return clipped * Short.MAX_VALUE;
    }

    // returns false once writing has to stop
    private boolean writeSample(double sample) throws IOException {
        if (Double.isNaN(sample)) {
            MethodCallHandler.throwIllegalArgumentMessage("Cannot round NaN value.");
            return false;
        }
        // Values beyond the int range are pinned before Math.round and then clamped to 16 bits, so
        // 40000.0 is written as 32767.
        int rounded = sample > Integer.MAX_VALUE ? Integer.MAX_VALUE
                : sample < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(sample);
        int sixteenBitSample = ClampUtils.clamp(rounded, Short.MIN_VALUE, Short.MAX_VALUE);
        long outputSampleCount = totalSamples + 1;
        // Refuses a sample that would take the file past 6,291,456 bytes or the output past
        // 2,880,000 samples.
        if (!(outputSampleCount * (BITS_PER_SAMPLE / 8L) + HEADER_BYTES <= MAX_OUTPUT_FILE_BYTES && totalSamples < MAX_OUTPUT_FRAMES)) {
            MethodCallHandler.throwIllegalArgumentMessage("The prepared audio exceeds the 2-minute limit.");
            return false;
        }
        // Stores the low byte first, since WAV sample data is little-endian.
        buffer[bufferLength++] = (byte) (sixteenBitSample & 0xff);
        buffer[bufferLength++] = (byte) ((sixteenBitSample >> 8) & 0xff);
        // A full buffer is flushed here, and finish writes whatever remains.
        if (bufferLength == buffer.length && bufferLength > 0) {
            output.write(buffer, 0, bufferLength);
            bufferLength = 0;
        }
        totalSamples++;
        return true;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so checked exceptions pass through unchanged, and the
        // declared RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
