package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Protocol buffer encoder. A field is its tag, (fieldNumber << 3) | wireType, as a varint, then
 * its value: a varint (wire type 0), 8 little-endian bytes (1), a varint length and that many
 * bytes (2), or 4 little-endian bytes (5). Subclasses say where the bytes go.
 */
public abstract class CodedOutput {

    public abstract void writeRawByte(int value) throws IOException;

    public abstract void writeRawBytes(byte[] bytes, int offset, int length) throws IOException;

    /**
     * Bytes a varint of value takes: 7 bits a byte, so 127 takes 1 and 128 takes 2. Negative
     * values take 10.
     */
    public static int varint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /**
     * Unsigned, as tags and lengths are written.
     */
    public static int varint32Size(int value) {
        return varint64Size(value & 0xFFFFFFFFL);
    }

    public static int tagSize(int fieldNumber) {
        return varint32Size(fieldNumber << 3);
    }

    public static int bytesFieldSize(int fieldNumber, BytePayload bytes) {
        return tagSize(fieldNumber) + varint32Size(bytes.size()) + bytes.size();
    }

    public static int stringSize(int fieldNumber, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return tagSize(fieldNumber) + varint32Size(length) + length;
    }

    public static int messageSize(int fieldNumber, ProtoMessage message) {
        int size = message.getSerializedSize();
        return tagSize(fieldNumber) + varint32Size(size) + size;
    }

    public final void writeTag(int fieldNumber, int wireType) throws IOException {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    public final void writeRawVarint32(int value) throws IOException {
        writeRawVarint64(value & 0xFFFFFFFFL);
    }

    public final void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    public final void writeRawLittleEndian32(int value) throws IOException {
        for (int shift = 0; shift < 32; shift += 8) {
            writeRawByte((value >>> shift) & 0xFF);
        }
    }

    public final void writeRawLittleEndian64(long value) throws IOException {
        for (int shift = 0; shift < 64; shift += 8) {
            writeRawByte((int) ((value >>> shift) & 0xFF));
        }
    }

    /**
     * Varint field; an int32 is passed sign-extended, so -1 takes 10 bytes.
     */
    public final void writeVarint64(long value, int fieldNumber) throws IOException {
        writeTag(fieldNumber, 0);
        writeRawVarint64(value);
    }

    public final void writeFixed64(long value, int fieldNumber) throws IOException {
        writeTag(fieldNumber, 1);
        writeRawLittleEndian64(value);
    }

    public final void writeFixed32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 5);
        writeRawLittleEndian32(value);
    }

    public final void writeBytes(int fieldNumber, BytePayload bytes) throws IOException {
        writeTag(fieldNumber, 2);
        byte[] raw = bytes.toByteArray();
        writeRawVarint32(raw.length);
        writeRawBytes(raw, 0, raw.length);
    }

    public final void writeString(int fieldNumber, String value) throws IOException {
        writeTag(fieldNumber, 2);
        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        writeRawVarint32(raw.length);
        writeRawBytes(raw, 0, raw.length);
    }

    /**
     * A nested message is length-delimited: its size, then its fields.
     */
    public final void writeMessage(int fieldNumber, ProtoMessage message) throws IOException {
        writeTag(fieldNumber, 2);
        writeRawVarint32(message.getSerializedSize());
        message.writeTo(this);
    }
}
