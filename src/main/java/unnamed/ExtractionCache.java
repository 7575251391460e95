package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The linked-video folders of extraction (cache/video-scope-*, see ContentExtractor.scopeDir).
 */
public final class ExtractionCache {

    private ExtractionCache() {
    }

    /**
     * Deletes every linked-video folder with its contents; a device reset leaves none behind.
     */
    public static void clearAll(Context context) {
        File[] children = context.getCacheDir().listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory() && child.getName().startsWith("video-scope-")) {
                kotlin.io.FilesKt.deleteRecursively(child);
            }
        }
    }
}
