package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Cached previews and text extractions made from business files.
 */
public final class SessionCache {
    public static final SessionCache INSTANCE = new SessionCache();

    private SessionCache() {
    }

    /** Deletes them all; the same as MediaPreviews.clearPreviewCache. */
    public void clear(Context context) throws IOException {
        MediaPreviews.INSTANCE.clearPreviewCache(context);
    }
}
