package unnamed;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

import java.io.File;

/**
 * Loads what the viewer shows for an image or PDF ticket off the main thread: the page of a PDF,
 * or the image itself, drawn to fit the screen's longer edge (at most 4096 px). The result goes to
 * PageRenderTask and a failure to UiTask kind 0, both posted on the viewer's handler with this
 * load's version so a superseded load is dropped.
 */
public final class LoadOriginalTask implements Runnable {
    public final CrmMediaViewerActivity activity;
    public final int page;
    public final int version;

    public LoadOriginalTask(CrmMediaViewerActivity activity, int page, int version) {
        this.activity = activity;
        this.page = page;
        this.version = version;
    }

    @Override
    public final void run() {
        CrmMediaViewerActivity activity = this.activity;
        try {
            Ticket ticket = activity.ticket;
            File file = MediaOpener.resolveCachedFile(activity, ticket);
            if (file == null) {
                throw new IllegalStateException("This file could not be opened.");
            }
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int maxEdge = Math.min(4096, Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels)));
            Pair result;
            if (ticket.kind.equals("pdf")) {
                result = MediaPreviews.renderPdfPage(file, page, maxEdge);
            } else {
                Bitmap image = MediaPreviews.loadImageBitmap(file, maxEdge);
                if (image == null) {
                    throw new IllegalStateException("This image could not be read. Open the original with another app.");
                }
                result = new Pair(image, 1);
            }
            activity.handler.post(new PageRenderTask(activity, version, (Bitmap) result.first, result, page));
        } catch (Throwable error) {
            activity.handler.post(new UiTask(version, 0, activity, error));
        }
    }
}
