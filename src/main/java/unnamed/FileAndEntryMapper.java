/*
 * Two shared mapping functions picked by variant. FILE_PATH_MAPPER turns a File into a PathLock
 * keyed by its canonical absolute path; ENTRY_FORMATTER turns a preference entry into an indented
 * "name = value" line for text dumps.
 */
package unnamed;

import java.io.File;
import java.util.Map;

public final class FileAndEntryMapper extends ContinuationBase implements FrameHandler {
    public static final FileAndEntryMapper FILE_PATH_MAPPER = new FileAndEntryMapper(1, 0);
    public static final FileAndEntryMapper ENTRY_FORMATTER = new FileAndEntryMapper(1, 1);
    public final int variant;

    public FileAndEntryMapper(int i, int i2) {
        super(i);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0:
                    File file = (File) obj;
                    // Canonicalising first gives the same lock key for different spellings of one
                    // path, e.g. "dir/../data" and "data".
                    File canonicalFile = file.getCanonicalFile();
                    String absolutePath = canonicalFile.getAbsolutePath();
                    return new PathLock(absolutePath);
                default:
                    Map.Entry entry = (Map.Entry) obj;
                    Object value = entry.getValue();
                    // Byte arrays are listed element by element with ", " between them; any other
                    // value goes through String.valueOf, so a null value prints as "null".
                    String strU = value instanceof byte[] ? Hex.joinToString((byte[]) value, ", ", null, 56) : String.valueOf(entry.getValue());
                    return "  " + ((PreferenceKey) entry.getKey()).name + " = " + strU;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
