/*
 * Encodes by writing one value into a ByteWriter and copying the bytes into a direct buffer, and
 * decodes by reading one value from a ByteBuffer; writeValue and readValue call themselves for
 * list elements and map entries, and private helpers handle sizes, byte order and padding. Writer
 * padding is counted from writer.size() and reader padding from buffer.position(), so the two
 * agree only when the buffer's position 0 is the first byte of the message. The single INSTANCE is
 * shared, and the class holds no mutable state.
 */
package unnamed;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard binary message format (the Flutter StandardMessageCodec). Each value is one type
 * byte and its data, in the platform byte order: 0 null, 1 true, 2 false, 3 int, 4 long,
 * 5 BigInteger (hex text), 6 double, 7 String (UTF-8), 8 byte[], 9 int[], 10 long[], 11 double[],
 * 12 List, 13 Map, 14 float[]. Lengths take one byte below 254, else 254 and two bytes, or 255
 * and four. Doubles and number arrays start on a multiple of their element size counted from the
 * start of the message, so a reader must see the message from its first byte.
 */
public final class StandardCodec implements ByteCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();
    /**
     * Fixed once per process; writeOrdered uses it to pick the byte order, and decodeMessage sets
     * the buffer to the native order, so both sides use the same order on one platform.
     */
    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    private StandardCodec() {
    }

    /**
     * Null encodes to null. The returned buffer ends at its position.
     */
    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteWriter writer = new ByteWriter();
        writeValue(writer, message);
        // The buffer is sized exactly to writer.size(), so after the put its position equals its
        // capacity and a consumer has to rewind it before reading.
        ByteBuffer buffer = ByteBuffer.allocateDirect(writer.size());
        buffer.put(writer.buffer(), 0, writer.size());
        return buffer;
    }

    /**
     * Null decodes to null; bytes left after the value mean the message is corrupted.
     */
    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Set before any read, so getInt, getLong, getChar and the array views read bytes in the
        // order writeOrdered produced.
        message.order(ByteOrder.nativeOrder());
        Serializable value = readValue(message);
        // For example, type byte 3, four int bytes and one extra byte decode the int but leave one
        // byte, so the whole message is rejected.
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    /**
     * Integer, Short and Byte are written as int; Float and Double as double. Any other type
     * than those listed above throws IllegalArgumentException.
     */
    public static void writeValue(ByteWriter writer, Object value) {
        if (value == null) {
            writer.write(0);
        } else if (value instanceof Boolean) {
            // Booleans are a type byte with no data: true is the single byte 1.
            writer.write(((Boolean) value) ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writer.write(3);
            // Short and Byte widen to int, so they decode as Integer; (short) 5 comes back as
            // Integer 5.
            writeInt(writer, ((Number) value).intValue());
        } else if (value instanceof Long) {
            writer.write(4);
            writeLong(writer, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            // The padding comes after the type byte. If writer.size() is 1 after the 6, seven zero
            // bytes follow so the eight data bytes start at offset 8. A Float decodes as a Double.
            writer.write(6);
            writeAlignment(writer, 8);
            writeLong(writer, Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof BigInteger) {
            writer.write(5);
            // Hex text keeps a leading minus sign, which the radix-16 BigInteger constructor in
            // readValue parses back; 255 becomes "ff", written as size 2 and two bytes.
            writeBytes(writer, ((BigInteger) value).toString(16).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof String) {
            writer.write(7);
            writeBytes(writer, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            writer.write(8);
            writeBytes(writer, (byte[]) value);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            writer.write(9);
            // The count comes before the padding, matching readValue, which reads the size and
            // then skips padding.
            writeSize(writer, array.length);
            writeAlignment(writer, 4);
            for (int element : array) {
                writeInt(writer, element);
            }
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            writer.write(10);
            writeSize(writer, array.length);
            writeAlignment(writer, 8);
            for (long element : array) {
                writeLong(writer, element);
            }
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            writer.write(11);
            writeSize(writer, array.length);
            writeAlignment(writer, 8);
            for (double element : array) {
                writeLong(writer, Double.doubleToLongBits(element));
            }
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            writer.write(14);
            writeSize(writer, array.length);
            writeAlignment(writer, 4);
            for (float element : array) {
                // Each float is stored as its raw int bits, so it takes four bytes and decodes
                // through a float view.
                writeInt(writer, Float.floatToIntBits(element));
            }
        } else if (value instanceof List) {
            List list = (List) value;
            writer.write(12);
            writeSize(writer, list.size());
            // Recursion handles nested lists and maps; each level of nesting adds a stack frame.
            for (Object element : list) {
                writeValue(writer, element);
            }
        } else if (value instanceof Map) {
            Map map = (Map) value;
            writer.write(13);
            writeSize(writer, map.size());
            // Entries are written in the map's iteration order, key then value; decoding builds a
            // HashMap, so this order is not kept.
            for (Object entry : map.entrySet()) {
                writeValue(writer, ((Map.Entry) entry).getKey());
                writeValue(writer, ((Map.Entry) entry).getValue());
            }
        } else {
            // value is non-null here because null is handled first, so getClass cannot fail.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /**
     * Reads one value at the buffer's position, in the buffer's byte order. Lists come back as
     * ArrayList and maps as HashMap.
     */
    public static Serializable readValue(ByteBuffer buffer) {
        // Catches an empty buffer and a list or map whose size claims more values than remain.
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        switch (type) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return buffer.getInt();
            case 4:
                return buffer.getLong();
            case 5:
                return new BigInteger(new String(readBytes(buffer), StandardCharsets.UTF_8), 16);
            case 6:
                readAlignment(buffer, 8);
                return buffer.getDouble();
            case 7:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case 8:
                return readBytes(buffer);
            case 9: {
                int[] array = new int[readSize(buffer)];
                readAlignment(buffer, 4);
                // The view starts at the current position and uses the buffer's byte order, but
                // reading from it does not move the buffer, so the next line advances the position
                // by the bytes read.
                buffer.asIntBuffer().get(array);
                buffer.position(buffer.position() + array.length * 4);
                return array;
            }
            case 10: {
                long[] array = new long[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asLongBuffer().get(array);
                buffer.position(buffer.position() + array.length * 8);
                return array;
            }
            case 11: {
                double[] array = new double[readSize(buffer)];
                readAlignment(buffer, 8);
                buffer.asDoubleBuffer().get(array);
                buffer.position(buffer.position() + array.length * 8);
                return array;
            }
            case 12: {
                int size = readSize(buffer);
                // The capacity comes straight from the message, so a corrupted large size
                // allocates before any element is checked.
                ArrayList list = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(buffer));
                }
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                HashMap map = new HashMap();
                for (int i = 0; i < size; i++) {
                    Serializable key = readValue(buffer);
                    // The key is read before its value, matching writeValue; if a key repeats, the
                    // later value replaces the earlier one.
                    map.put(key, readValue(buffer));
                }
                return map;
            }
            case 14: {
                float[] array = new float[readSize(buffer)];
                readAlignment(buffer, 4);
                buffer.asFloatBuffer().get(array);
                buffer.position(buffer.position() + array.length * 4);
                return array;
            }
            default:
                // Any type byte outside 0 to 14, including negative bytes, is rejected.
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeSize(ByteWriter writer, int size) {
        // Sizes 0 to 253 take one byte; 254 and 255 are markers. So 300 is written as 254 followed
        // by two bytes, and 70000 as 255 followed by four.
        if (size < 254) {
            writer.write(size);
        } else if (size <= 0xffff) {
            writer.write(254);
            // Only the low two bytes are written; readSize reads them back with getChar, which is
            // unsigned, so values up to 65535 fit.
            writeOrdered(writer, size, 2);
        } else {
            writer.write(255);
            writeInt(writer, size);
        }
    }

    private static void writeInt(ByteWriter writer, int value) {
        writeOrdered(writer, value, 4);
    }

    private static void writeLong(ByteWriter writer, long value) {
        writeOrdered(writer, value, 8);
    }

    // Writes the low count bytes of value in the platform byte order.
    private static void writeOrdered(ByteWriter writer, long value, int count) {
        for (int i = 0; i < count; i++) {
            int shift = LITTLE_ENDIAN ? i * 8 : (count - 1 - i) * 8;
            // For value 0x01020304 and count 4, a little-endian platform writes 04 03 02 01 and a
            // big-endian one writes 01 02 03 04.
            writer.write((int) (value >>> shift) & 0xff);
        }
    }

    private static void writeBytes(ByteWriter writer, byte[] bytes) {
        writeSize(writer, bytes.length);
        writer.writeBytes(bytes, 0, bytes.length);
    }

    private static void writeAlignment(ByteWriter writer, int alignment) {
        // With size 5 and alignment 4, misalignment is 1, so three zero bytes are written and the
        // data starts at 8.
        int misalignment = writer.size() % alignment;
        if (misalignment != 0) {
            for (int i = 0; i < alignment - misalignment; i++) {
                writer.write(0);
            }
        }
    }

    private static int readSize(ByteBuffer buffer) {
        // The mask makes the byte unsigned; without it, 254 and 255 would read as negative and be
        // returned as sizes.
        int first = buffer.get() & 0xff;
        if (first < 254) {
            return first;
        }
        if (first == 254) {
            // getChar reads an unsigned 16-bit value in the buffer's order, mirroring writeOrdered
            // with count 2.
            return buffer.getChar();
        }
        return buffer.getInt();
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        // If fewer bytes remain than the size claims, ByteBuffer.get throws
        // BufferUnderflowException.
        buffer.get(bytes);
        return bytes;
    }

    private static void readAlignment(ByteBuffer buffer, int alignment) {
        // With position 3 and alignment 8, five bytes are skipped to reach position 8, matching
        // the zero bytes writeAlignment wrote.
        int misalignment = buffer.position() % alignment;
        if (misalignment != 0) {
            buffer.position(buffer.position() + alignment - misalignment);
        }
    }
}
