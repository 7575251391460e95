package unnamed;

import java.io.InputStream;

/**
 * The stream decoder that CodedInput.newInstance returns; see CodedInput.
 */
public final class CodedReader extends CodedDecoder {

    public CodedReader(InputStream input) {
        super(input);
    }

    public static CodedReader fromStream(InputStream input) {
        return new CodedReader(input);
    }
}
