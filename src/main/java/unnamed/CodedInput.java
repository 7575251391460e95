package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Protocol buffer decoder over a stream, the reverse of CodedOutput. Input that is cut short or
 * malformed throws InvalidMessageException.
 */
public class CodedInput {
    public final InputStream input;
    public final byte[] buffer = new byte[4096];
    public int pos;
    public int limit;
    /**
     * The tag readTag returned last; 0 once the input has ended.
     */
    public int lastTag;

    public CodedInput(InputStream input) {
        this.input = input;
    }

    public static CodedInput newInstance(InputStream input) {
        return new CodedReader(input);
    }

    /**
     * Fills the buffer when it is used up; false at the end of the input.
     */
    public final boolean refill() throws IOException {
        if (this.pos < this.limit) {
            return true;
        }
        int read = this.input.read(this.buffer);
        if (read <= 0) {
            return false;
        }
        this.pos = 0;
        this.limit = read;
        return true;
    }

    public final boolean isAtEnd() throws IOException {
        return !refill();
    }

    /**
     * Returns 0 at the end of the input. A field number of 0 is never valid.
     */
    public final int readTag() throws IOException {
        if (isAtEnd()) {
            this.lastTag = 0;
            return 0;
        }
        this.lastTag = readRawVarint32();
        if ((this.lastTag >>> 3) == 0) {
            throw new InvalidMessageException("Protocol message contained an invalid tag (zero).");
        }
        return this.lastTag;
    }

    /**
     * Parsing a whole message must end on value (0 at the end of input), not on an end-group tag.
     */
    public final void checkLastTagWas(int value) throws InvalidMessageException {
        if (this.lastTag != value) {
            throw new InvalidMessageException("Protocol message end-group tag did not match expected tag.");
        }
    }

    public final int readRawByte() throws IOException {
        if (!refill()) {
            throw truncated();
        }
        return this.buffer[this.pos++];
    }

    /**
     * Reads in chunks, so a corrupt huge length fails at the end of input instead of allocating it.
     */
    public final byte[] readRawBytes(int size) throws IOException {
        if (size < 0) {
            throw new InvalidMessageException("CodedInputStream encountered an embedded string or message which claimed to have negative size.");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, this.buffer.length));
        int remaining = size;
        while (remaining > 0) {
            if (!refill()) {
                throw truncated();
            }
            int chunk = Math.min(remaining, this.limit - this.pos);
            out.write(this.buffer, this.pos, chunk);
            this.pos += chunk;
            remaining -= chunk;
        }
        return out.toByteArray();
    }

    /**
     * Tags and lengths; a ten-byte encoding is accepted and cut to 32 bits.
     */
    public final int readRawVarint32() throws IOException {
        return (int) readRawVarint64();
    }

    public final long readRawVarint64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new InvalidMessageException("CodedInputStream encountered a malformed varint.");
    }

    public final int readRawLittleEndian32() throws IOException {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            result |= (readRawByte() & 0xFF) << shift;
        }
        return result;
    }

    public final long readRawLittleEndian64() throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 8) {
            result |= (long) (readRawByte() & 0xFF) << shift;
        }
        return result;
    }

    public final long readInt64() throws IOException {
        return readRawVarint64();
    }

    public final int readInt32() throws IOException {
        return (int) readRawVarint64();
    }

    public final boolean readBool() throws IOException {
        return readRawVarint64() != 0;
    }

    public final long readFixed64() throws IOException {
        return readRawLittleEndian64();
    }

    public final int readFixed32() throws IOException {
        return readRawLittleEndian32();
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readRawLittleEndian32());
    }

    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readRawLittleEndian64());
    }

    public final String readString() throws IOException {
        return new String(readRawBytes(readRawVarint32()), StandardCharsets.UTF_8);
    }

    public final LiteralBytes readBytes() throws IOException {
        return new LiteralBytes(readRawBytes(readRawVarint32()));
    }

    /**
     * Reads a length-delimited message of the type of defaultInstance.
     */
    public final ProtoMessage readMessage(ProtoMessage defaultInstance, ExtensionTable registry) throws IOException {
        byte[] bytes = readRawBytes(readRawVarint32());
        return ProtoMessage.parsePartial(defaultInstance, newInstance(new ByteArrayInputStream(bytes)), registry);
    }

    public static InvalidMessageException truncated() {
        return new InvalidMessageException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }
}
