/*
 * A protobuf-style message with one repeated string field, field 1. mergeField reads each incoming
 * field-1 entry and appends it. writeTo emits every string in list order. getSerializedSize sums
 * the same entries, so it must stay in step with writeTo. The list starts as ArrayProtoList.EMPTY.
 * Every append first goes through ensureStringsMutable, which swaps in a modifiable copy when the
 * current list is closed.
 */
package unnamed;

import java.io.IOException;

/**
 * Preference string set message: field 1, repeated string.
 */
public final class StringSetMessage extends ParsedMessage {
    public static final StringSetMessage DEFAULT_INSTANCE;
    /**
     * Appends never go straight to the initial list; ensureStringsMutable replaces it with a
     * modifiable copy first.
     */
    public ProtoList strings = ArrayProtoList.EMPTY;

    static {
        StringSetMessage instance = new StringSetMessage();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(StringSetMessage.class, instance);
    }

    /**
     * New builder.
     */
    public static MessageBuilder o() {
        return new MessageBuilder(DEFAULT_INSTANCE);
    }

    /**
     * Appends every value; the list is copied first when it is closed.
     */
    public static void l(StringSetMessage message, Iterable values) {
        message.ensureStringsMutable();
        for (Object value : values) {
            message.strings.add((String) value);
        }
    }

    public final void ensureStringsMutable() {
        if (!this.strings.isModifiable()) {
            // The copy gets room for 10 more entries; a closed list of 3 becomes a modifiable copy
            // with capacity 13.
            this.strings = this.strings.mutableCopyWithCapacity(this.strings.size() + 10);
        }
    }

    /**
     * The strings.
     */
    public final RepeatedFieldList n() {
        return (RepeatedFieldList) this.strings;
    }

    @Override
    public final boolean mergeField(ProtoFieldReader reader, ExtensionTable registry) throws IOException {
        // Tag 10 is (1 << 3) | 2, field 1 with the length-delimited wire type. Any other tag
        // returns false and is left to the caller.
        if (reader.a != 10) {
            return false;
        }
        ensureStringsMutable();
        this.strings.add(reader.d.readString());
        return true;
    }

    @Override
    public final void writeTo(CodedOutput out) throws IOException {
        for (Object value : this.strings) {
            out.writeString(1, (String) value);
        }
        super.writeTo(out);
    }

    @Override
    public final int getSerializedSize() {
        // The total is the size from super plus each string's tagged size, matching what writeTo
        // emits.
        int size = super.getSerializedSize();
        for (Object value : this.strings) {
            size += CodedOutput.stringSize(1, (String) value);
        }
        return size;
    }

    @Override
    public final void makeImmutable() {
        super.makeImmutable();
        // Freezing the list as well means a later append must copy it through
        // ensureStringsMutable.
        this.strings.makeImmutable();
    }

    @Override
    public final boolean equals(Object other) {
        return super.equals(other) && this.strings.equals(((StringSetMessage) other).strings);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() * 31 + this.strings.hashCode();
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Codes 4 to 7 give a new instance, a builder, the default instance and the parser; any
        // other code gives null.
        switch (method) {
            case 4:
                return new StringSetMessage();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                return ProtoMessage.parserFor(StringSetMessage.class);
            default:
                return null;
        }
    }
}
