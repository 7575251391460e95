/*
 * Reads and writes the content of a preferences file. Each map entry travels as one
 * length-delimited field 1 that holds a nested key and value; mergeField parses one such entry per
 * call, and writeTo writes it back with the length that entrySize computes. preferences starts as
 * the shared FieldMap.EMPTY and is changed only through l, which first copies it while it is
 * closed. makeImmutable closes it again. getSerializedSize and writeTo must agree on every entry's
 * size, because the length is written before the entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Preference map message: field 1 is a map from string names to PreferenceValueMessage values, each entry a nested
 * message of key (field 1) and value (field 2). This is the content of a preferences file.
 */
public final class PreferenceMapMessage extends ParsedMessage {
    public static final PreferenceMapMessage DEFAULT_INSTANCE;
    public FieldMap preferences = FieldMap.EMPTY;

    static {
        PreferenceMapMessage instance = new PreferenceMapMessage();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(PreferenceMapMessage.class, instance);
    }

    /**
     * Parses a whole stream.
     */
    public static PreferenceMapMessage o(InputStream stream) throws InvalidProtoException {
        ProtoMessage message = ProtoMessage.parsePartial(DEFAULT_INSTANCE, CodedInput.newInstance(stream), null);
        ProtoMessage.checkInitialized(message);
        return (PreferenceMapMessage) message;
    }

    /**
     * New builder.
     */
    public static MessageBuilder n() {
        return new MessageBuilder(DEFAULT_INSTANCE);
    }

    /**
     * The map to change, copied first when it is closed.
     */
    public static FieldMap l(PreferenceMapMessage message) {
        if (!message.preferences.mutable) {
            message.preferences = message.preferences.copy();
        }
        return message.preferences;
    }

    /**
     * Read-only view of the map.
     */
    public final Map m() {
        return Collections.unmodifiableMap(this.preferences);
    }

    /**
     * Unknown fields inside an entry are dropped; a missing key or value takes its default.
     */
    @Override
    public final boolean mergeField(ProtoFieldReader reader, ExtensionTable registry) throws IOException {
        // 10 is field 1 with wire type 2, that is (1 << 3) | 2; any other tag is refused and left
        // to the caller.
        if (reader.a != 10) {
            return false;
        }
        // The entry is read whole by its length prefix and parsed with a reader of its own, so its
        // fields cannot reach past the entry's bytes.
        byte[] bytes = reader.d.readRawBytes(reader.d.readRawVarint32());
        ProtoFieldReader entry = new ProtoFieldReader(CodedInput.newInstance(new ByteArrayInputStream(bytes)));
        String key = "";
        ProtoMessage value = PreferenceValueMessage.DEFAULT_INSTANCE;
        // Inside the entry, 10 is the key (field 1) and 18 the value (field 2), both
        // length-delimited. The loop ends when U() returns Integer.MAX_VALUE or an unknown field
        // cannot be skipped.
        while (entry.U() != Integer.MAX_VALUE) {
            if (entry.a == 10) {
                key = entry.d.readString();
            } else if (entry.a == 18) {
                value = entry.d.readMessage(PreferenceValueMessage.DEFAULT_INSTANCE, registry);
            } else if (!CloudAccountManager.parseUnknownField(0, entry, UnknownFieldSet.a())) {
                break;
            }
        }
        // Writing through l copies a closed map first, so the default instance's map is not
        // changed. A key seen twice keeps the later value.
        l(this).put(key, value);
        return true;
    }

    public static int entrySize(Map.Entry entry) {
        return CodedOutput.stringSize(1, (String) entry.getKey()) + CodedOutput.messageSize(2, (PreferenceValueMessage) entry.getValue());
    }

    @Override
    public final void writeTo(CodedOutput out) throws IOException {
        for (Map.Entry entry : (Iterable<Map.Entry>) this.preferences.entrySet()) {
            // Each entry is tag 1 with wire type 2, then the entry's length, then the key and
            // value as fields 1 and 2, which is the layout mergeField reads back.
            out.writeTag(1, 2);
            out.writeRawVarint32(entrySize(entry));
            out.writeString(1, (String) entry.getKey());
            out.writeMessage(2, (PreferenceValueMessage) entry.getValue());
        }
        super.writeTo(out);
    }

    @Override
    public final int getSerializedSize() {
        int size = super.getSerializedSize();
        for (Map.Entry entry : (Iterable<Map.Entry>) this.preferences.entrySet()) {
            int entrySize = entrySize(entry);
            // Each entry adds its tag, the varint of its length and the entry itself, the same
            // three parts that writeTo emits.
            size += CodedOutput.tagSize(1) + CodedOutput.varint32Size(entrySize) + entrySize;
        }
        return size;
    }

    @Override
    public final void makeImmutable() {
        super.makeImmutable();
        // Once closed, the map is copied by the next call to l before any change.
        this.preferences.makeImmutable();
    }

    @Override
    public final boolean equals(Object other) {
        return super.equals(other) && this.preferences.equals(((PreferenceMapMessage) other).preferences);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() * 31 + this.preferences.hashCode();
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method) {
            case 4:
                return new PreferenceMapMessage();
            case 5:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                return ProtoMessage.parserFor(PreferenceMapMessage.class);
            default:
                return null;
        }
    }
}
