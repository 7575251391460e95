package unnamed;

import java.io.File;

/**
 * Kotlin file helpers, as calls into kotlin-stdlib.
 */
public final class KotlinFiles {
    private KotlinFiles() {
    }

    /** The whole file's bytes. */
    public static byte[] readBytes(File file) {
        return kotlin.io.FilesKt.readBytes(file);
    }

    /** Replaces the file's content with bytes. */
    public static void writeBytes(File file, byte[] bytes) {
        kotlin.io.FilesKt.writeBytes(file, bytes);
    }

    /** The name's part after the last dot, or "" without one, e.g. "mp4" for "clip.mp4". */
    public static String extensionOf(File file) {
        return kotlin.io.FilesKt.getExtension(file);
    }

    /** Deletes the file or the directory with everything under it; true when all of it went. */
    public static boolean deleteRecursively(File file) {
        return kotlin.io.FilesKt.deleteRecursively(file);
    }
}
