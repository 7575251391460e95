package unnamed;

import java.io.IOException;

/**
 * Field reader over a decoder: U() reads the next tag into a and returns its field number, or
 * Integer.MAX_VALUE when the input has ended.
 */
public final class ProtoFieldReader {
    public int a;
    public final CodedInput d;

    public ProtoFieldReader(CodedInput input) {
        this.d = input;
    }

    public final int U() throws IOException {
        this.a = this.d.readTag();
        return this.a == 0 ? Integer.MAX_VALUE : this.a >>> 3;
    }

    /**
     * Throws unless the current tag has the given wire type.
     */
    public final void O(int wireType) throws InvalidMessageException {
        if ((this.a & 7) != wireType) {
            throw new InvalidMessageException("Protocol message tag had invalid wire type.");
        }
    }

    public final LeafBytes V() throws IOException {
        O(2);
        return this.d.readBytes();
    }
}
