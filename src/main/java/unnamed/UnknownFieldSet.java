package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * A message's unknown fields: wraps UnknownFields, which keeps and writes them. e says whether
 * fields may still be added; f is the shared empty, closed set.
 */
public final class UnknownFieldSet {
    public static final UnknownFieldSet f = new UnknownFieldSet(UnknownFields.DEFAULT_INSTANCE, false);
    public final UnknownFields fields;
    public boolean e;

    public UnknownFieldSet(UnknownFields fields, boolean e) {
        this.fields = fields;
        this.e = e;
    }

    public static UnknownFieldSet a() {
        return new UnknownFieldSet(new UnknownFields(0, new int[8], new Object[8], true), true);
    }

    /**
     * Adds a field under its tag; a group's set is stored as its UnknownFields.
     */
    public final void d(int tag, Object value) {
        if (!this.e) {
            throw new UnsupportedOperationException();
        }
        this.fields.addField(tag, value instanceof UnknownFieldSet ? ((UnknownFieldSet) value).fields : value);
    }

    /**
     * A set that can take more fields, holding a copy of these.
     */
    public final UnknownFieldSet mutableCopy() {
        UnknownFields source = this.fields;
        int capacity = Math.max(source.count, 8);
        return new UnknownFieldSet(new UnknownFields(source.count, Arrays.copyOf(source.tags, capacity), Arrays.copyOf(source.values, capacity), true), true);
    }

    public final void makeImmutable() {
        if (this != f) {
            this.e = false;
            this.fields.mutable = false;
        }
    }

    public final int getSerializedSize() {
        return this.fields.getSerializedSize();
    }

    public final void writeTo(CodedOutput out) throws IOException {
        this.fields.writeTo(new CodedWriter(out));
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof UnknownFieldSet && this.fields.equals(((UnknownFieldSet) other).fields);
    }

    @Override
    public final int hashCode() {
        return this.fields.hashCode();
    }
}
