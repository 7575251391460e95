/*
 * Holds protobuf fields that a message did not recognise, as parallel arrays of wire tags and
 * values of which only the first count entries are used. While mutable, fields are appended with
 * addField; getSerializedSize measures them and caches the result, and writeTo re-emits them in
 * insertion order. The class of each value depends on the low three bits of its tag, so both
 * methods cast by wire type. equals and hashCode read only the used entries, so spare array
 * capacity never affects them.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class UnknownFields {
    /**
     * Shared empty instance; it is not mutable, so addField on it throws.
     */
    public static final UnknownFields DEFAULT_INSTANCE = new UnknownFields(0, new int[0], new Object[0], false);
    /**
     * -1 marks the size as not yet computed.
     */
    public int memoizedSize = -1;
    public int count;
    public int[] tags;
    public Object[] values;
    public boolean mutable;

    public UnknownFields(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    /**
     * Grows both arrays only when the requested count exceeds the tag array length. The new length
     * is 1.5 times the current count, raised to the request and then to at least 8. Example: count
     * 10 with length 10 and a request of 11 gives 15; count 0 with a request of 1 gives 8. Both
     * arrays are copied to the same length so indexes stay paired.
     */
    public final void ensureCapacity(int count) {
        int[] tagsArr = this.tags;
        if (count > tagsArr.length) {
            int allocated = this.count;
            int newLength = allocated / 2 + allocated;
            if (newLength < count) {
                newLength = count;
            }
            if (newLength < 8) {
                newLength = 8;
            }
            this.tags = Arrays.copyOf(tagsArr, newLength);
            this.values = Arrays.copyOf(this.values, newLength);
        }
    }

    public final int getSerializedSize() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int totalSize = 0;
        for (int index = 0; index < this.count; index++) {
            int tag = this.tags[index];
            // The tag packs the field number above a 3-bit wire type: tag 26 is field 3, wire type
            // 2.
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                totalSize += CodedOutput.varint64Size((Long) this.values[index]) + CodedOutput.tagSize(fieldNumber);
            } else if (wireType != 1) {
                if (wireType == 2) {
                    totalSize += CodedOutput.bytesFieldSize(fieldNumber, (BytePayload) this.values[index]);
                } else if (wireType == 3) {
                    // A group costs its nested size plus a start tag and an end tag; both use the
                    // same field number, so they are the same size.
                    totalSize += ((UnknownFields) this.values[index]).getSerializedSize() + CodedOutput.tagSize(fieldNumber) * 2;
                } else if (wireType == 5) {
                    // A fixed32 payload adds 4 bytes; the fixed64 branch below adds 8.
                    totalSize += CodedOutput.tagSize(fieldNumber) + 4;
                } else {
                    throw new IllegalStateException(Messages.invalidWireType());
                }
            } else {
                totalSize += CodedOutput.tagSize(fieldNumber) + 8;
            }
        }
        this.memoizedSize = totalSize;
        return totalSize;
    }

    public final void addField(int tag, Object value) {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
        // Capacity is secured before the slot is written, and count rises last, so a failure
        // leaves earlier entries intact.
        ensureCapacity(this.count + 1);
        int[] tagsArr = this.tags;
        int i = this.count;
        tagsArr[i] = tag;
        this.values[i] = value;
        this.count = i + 1;
    }

    public final void writeTo(CodedWriter writer) throws IOException {
        if (this.count == 0) {
            return;
        }
        // writer.output must hold a CodedOutput; nested groups reuse the same writer, so they
        // write to the same output.
        CodedOutput dest = (CodedOutput) writer.output;
        for (int index = 0; index < this.count; index++) {
            int tag = this.tags[index];
            Object obj = this.values[index];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == 0) {
                dest.writeVarint64((Long) obj, fieldNumber);
            } else if (wireType == 1) {
                dest.writeFixed64((Long) obj, fieldNumber);
            } else if (wireType == 2) {
                dest.writeBytes(fieldNumber, (BytePayload) obj);
            } else if (wireType == 3) {
                // Start-group (wire type 3) and end-group (wire type 4) tags with the same field
                // number enclose the nested fields.
                dest.writeTag(fieldNumber, 3);
                ((UnknownFields) obj).writeTo(writer);
                dest.writeTag(fieldNumber, 4);
            } else if (wireType == 5) {
                dest.writeFixed32(fieldNumber, (Integer) obj);
            } else {
                throw new RuntimeException(Messages.invalidWireType());
            }
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof UnknownFields)) {
            return false;
        }
        UnknownFields o2 = (UnknownFields) other;
        int i = this.count;
        if (i != o2.count) {
            return false;
        }
        int[] t1 = this.tags;
        int[] t2 = o2.tags;
        // Tags are compared first and values only afterwards, using each element's own equals, for
        // example boxed Long against Long.
        for (int index = 0; index < i; index++) {
            if (t1[index] != t2[index]) {
                return false;
            }
        }
        Object[] v1 = this.values;
        Object[] v2 = o2.values;
        int count = this.count;
        for (int index = 0; index < count; index++) {
            if (!v1[index].equals(v2[index])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int count = this.count;
        // Mixes count, tags and values in the same way equals compares them. For an empty
        // instance: 527*31 = 16337, (16337+17)*31 = 506974, and adding 17 gives 506991.
        int result = (527 + count) * 31;
        int[] tagsArr = this.tags;
        int hash = 17;
        for (int index = 0; index < count; index++) {
            hash = (hash * 31) + tagsArr[index];
        }
        int nextHash = (result + hash) * 31;
        Object[] valuesArr = this.values;
        int total = this.count;
        int hash2 = 17;
        for (int index = 0; index < total; index++) {
            hash2 = (hash2 * 31) + valuesArr[index].hashCode();
        }
        return nextHash + hash2;
    }
}
