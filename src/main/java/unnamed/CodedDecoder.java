package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The decoder under the name the unknown-field reader uses; see CodedInput.
 */
public class CodedDecoder extends CodedInput {

    public CodedDecoder(InputStream input) {
        super(input);
    }

    public final long q() throws IOException {
        return readInt64();
    }

    public final long s() throws IOException {
        return readFixed64();
    }

    public final int t() throws IOException {
        return readFixed32();
    }
}
