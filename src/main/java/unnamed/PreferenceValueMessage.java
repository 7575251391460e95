/*
 * Holds one preference value as a one-of. number names the field that is set and value holds its
 * boxed content, and set changes both together, so setting any field drops the one before.
 * mergeField decodes a tag into its field, and writeTo emits only the field that is set.
 * getSerializedSize must size that field exactly as writeTo writes it, because an enclosing map
 * entry writes its length first. Getters check number before they cast, so asking for the wrong
 * case gives a default rather than an error.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

/**
 * Preference value message: one of bool (field 1), float (2), int32 (3), int64 (4), string (5),
 * string set (6), double (7) or bytes (8). number is the field that is set, 0 for none; C() is
 * that number, with 9 for none. Getters: t() bool, x() float, w() double, y() int32, z() int64,
 * A() string, B() string set, u() bytes; each gives the type's default when another field is set.
 * Static setters q, r, o, s, l, m, n, p set bool, float, double, int32, int64, string, string set
 * and bytes.
 */
public final class PreferenceValueMessage extends ParsedMessage {
    public static final PreferenceValueMessage DEFAULT_INSTANCE;
    /**
     * Field number of the value that is set, from 1 to 8, or 0 while none is set.
     */
    public int number;
    /**
     * Boxed content that matches number: Boolean, Float, Integer, Long, String, StringSetMessage,
     * Double or PreferenceByteString.
     */
    public Object value;

    static {
        PreferenceValueMessage instance = new PreferenceValueMessage();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(PreferenceValueMessage.class, instance);
    }

    /**
     * New builder.
     */
    public static MessageBuilder D() {
        return new MessageBuilder(DEFAULT_INSTANCE);
    }

    public final void set(int number, Object value) {
        this.number = number;
        this.value = value;
    }

    public static void q(PreferenceValueMessage message, boolean value) {
        message.set(1, value);
    }

    public static void r(PreferenceValueMessage message, float value) {
        message.set(2, value);
    }

    public static void s(PreferenceValueMessage message, int value) {
        message.set(3, value);
    }

    public static void l(PreferenceValueMessage message, long value) {
        message.set(4, value);
    }

    public static void m(PreferenceValueMessage message, String value) {
        // requireNonNull runs before set, so a null throws and leaves the message as it was; the
        // same holds for the string set and bytes setters.
        message.set(5, Objects.requireNonNull(value));
    }

    public static void n(PreferenceValueMessage message, StringSetMessage value) {
        message.set(6, Objects.requireNonNull(value));
    }

    public static void o(PreferenceValueMessage message, double value) {
        message.set(7, value);
    }

    public static void p(PreferenceValueMessage message, PreferenceByteString value) {
        message.set(8, Objects.requireNonNull(value));
    }

    public final int C() {
        // 9 stands for no value, the last case in PreferenceValueCaseMap's order; numbers 1 to 8
        // are returned unchanged.
        return this.number == 0 ? 9 : this.number;
    }

    public final boolean t() {
        // The && stops before the cast when another field is set and value may be null or of
        // another type.
        return this.number == 1 && (Boolean) this.value;
    }

    public final float x() {
        return this.number == 2 ? (Float) this.value : 0f;
    }

    public final int y() {
        return this.number == 3 ? (Integer) this.value : 0;
    }

    public final long z() {
        return this.number == 4 ? (Long) this.value : 0L;
    }

    public final String A() {
        return this.number == 5 ? (String) this.value : "";
    }

    public final StringSetMessage B() {
        return this.number == 6 ? (StringSetMessage) this.value : StringSetMessage.DEFAULT_INSTANCE;
    }

    public final double w() {
        return this.number == 7 ? (Double) this.value : 0d;
    }

    public final PreferenceByteString u() {
        return this.number == 8 ? (PreferenceByteString) this.value : (PreferenceByteString) Secret.EMPTY;
    }

    /**
     * A field of the right number but another wire type is left to the unknown fields.
     */
    @Override
    public final boolean mergeField(ProtoFieldReader reader, ExtensionTable registry) throws IOException {
        CodedInput input = reader.d;
        // A tag is (field << 3) | wire type. 8, 24 and 32 are varints for fields 1, 3 and 4; 21 is
        // field 2 as fixed32 and 57 is field 7 as fixed64. 42, 50 and 66 are the length-delimited
        // fields 5, 6 and 8. Each read calls set, so a later field in the stream replaces an
        // earlier one.
        switch (reader.a) {
            case 8:
                set(1, input.readBool());
                return true;
            case 21:
                set(2, input.readFloat());
                return true;
            case 24:
                set(3, input.readInt32());
                return true;
            case 32:
                set(4, input.readInt64());
                return true;
            case 42:
                set(5, input.readString());
                return true;
            case 50:
                set(6, input.readMessage(StringSetMessage.DEFAULT_INSTANCE, registry));
                return true;
            case 57:
                set(7, input.readDouble());
                return true;
            case 66:
                set(8, input.readBytes());
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void writeTo(CodedOutput out) throws IOException {
        switch (this.number) {
            case 1:
                // writeVarint64 and writeFixed64 take the value first and the field number second,
                // unlike writeString and writeMessage. A boolean goes out as the varint 0 or 1.
                out.writeVarint64((Boolean) this.value ? 1 : 0, 1);
                break;
            case 2:
                // The raw bits are written as they are, NaN payloads included.
                out.writeFixed32(2, Float.floatToRawIntBits((Float) this.value));
                break;
            case 3:
                // The int is widened to long before it is encoded, so a negative int32 is
                // sign-extended. getSerializedSize widens it the same way, so both agree.
                out.writeVarint64((Integer) this.value, 3);
                break;
            case 4:
                out.writeVarint64((Long) this.value, 4);
                break;
            case 5:
                out.writeString(5, (String) this.value);
                break;
            case 6:
                out.writeMessage(6, (StringSetMessage) this.value);
                break;
            case 7:
                out.writeFixed64(Double.doubleToRawLongBits((Double) this.value), 7);
                break;
            case 8:
                out.writeBytes(8, (PreferenceByteString) this.value);
                break;
            default:
                break;
        }
        super.writeTo(out);
    }

    @Override
    public final int getSerializedSize() {
        int size = super.getSerializedSize();
        switch (this.number) {
            case 1:
                // Fixed widths after the tag: one varint byte for a bool, four bytes for a float,
                // eight for a double.
                return size + CodedOutput.tagSize(1) + 1;
            case 2:
                return size + CodedOutput.tagSize(2) + 4;
            case 3:
                return size + CodedOutput.tagSize(3) + CodedOutput.varint64Size((Integer) this.value);
            case 4:
                return size + CodedOutput.tagSize(4) + CodedOutput.varint64Size((Long) this.value);
            case 5:
                return size + CodedOutput.stringSize(5, (String) this.value);
            case 6:
                return size + CodedOutput.messageSize(6, (StringSetMessage) this.value);
            case 7:
                return size + CodedOutput.tagSize(7) + 8;
            case 8:
                return size + CodedOutput.bytesFieldSize(8, (PreferenceByteString) this.value);
            default:
                return size;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        PreferenceValueMessage value = (PreferenceValueMessage) other;
        // Objects.equals uses the boxed equals, so Float and Double compare by bits: NaN equals
        // NaN, and 0.0 differs from -0.0.
        return this.number == value.number && Objects.equals(this.value, value.value);
    }

    @Override
    public final int hashCode() {
        return (super.hashCode() * 31 + this.number) * 31 + Objects.hashCode(this.value);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // 4 gives a new empty message, 5 a builder on the default, 6 the default itself and 7 the
        // parser. Any other number gives null.
        switch (method) {
            case 4:
                return new PreferenceValueMessage();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                return ProtoMessage.parserFor(PreferenceValueMessage.class);
            default:
                return null;
        }
    }
}
