package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Encoder that buffers into an array and writes it to a stream when full; k() writes what is left.
 * The buffer holds at least 20 bytes, two maximal varints, even when 0 is asked for.
 */
public final class BufferedCodedOutput extends CodedOutput {
    public static final Logger f = Logger.getLogger(CodedOutput.class.getName());
    public final OutputStream out;
    public final byte[] buffer;
    /**
     * Bytes waiting in buffer.
     */
    public int d;

    public BufferedCodedOutput(OutputStream out, int bufferSize) {
        this.out = out;
        this.buffer = new byte[Math.max(bufferSize, 20)];
    }

    @Override
    public final void writeRawByte(int value) throws IOException {
        if (this.d == this.buffer.length) {
            k();
        }
        this.buffer[this.d++] = (byte) value;
    }

    @Override
    public final void writeRawBytes(byte[] bytes, int offset, int length) throws IOException {
        if (this.buffer.length - this.d >= length) {
            System.arraycopy(bytes, offset, this.buffer, this.d, length);
            this.d += length;
            return;
        }
        // Too long for the space left: flush, then copy or, past a whole buffer, write directly.
        k();
        if (length > this.buffer.length) {
            this.out.write(bytes, offset, length);
        } else {
            System.arraycopy(bytes, offset, this.buffer, 0, length);
            this.d = length;
        }
    }

    /**
     * Writes the buffered bytes to the stream; the stream itself is not flushed.
     */
    public final void k() throws IOException {
        this.out.write(this.buffer, 0, this.d);
        this.d = 0;
    }
}
