package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

/**
 * The device media search results that can still be imported (AttachmentImports.releasedFiles,
 * search handles that expire after two minutes).
 */
public final class SearchIndex {
    public static final SearchIndex INSTANCE = new SearchIndex();

    private SearchIndex() {
    }

    /** Drops every search handle found for the business, so a reset business cannot import them. */
    public void reset(Context context, String businessId) {
        synchronized (AttachmentImports.lock) {
            Iterator iterator = ((Map) AttachmentImports.releasedFiles).values().iterator();
            while (iterator.hasNext()) {
                CachedFile file = (CachedFile) iterator.next();
                if (file.scope.workspace.equals(businessId)) {
                    iterator.remove();
                }
            }
        }
    }
}
