/*
 * Applies a rendered page bitmap to the media viewer activity. It first clears the loading flag,
 * then drops the bitmap if the activity is closing or a newer request has replaced this one. It
 * then checks that the cached file still resolves. If so, it swaps the bitmap into a new zoomable
 * view, recycling the previous one, and writes a status line.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

public final class PageRenderTask implements Runnable {
    public final CrmMediaViewerActivity activity;
    public final int requestedPage;
    public final Bitmap bitmap;
    public final Pair result;
    public final int pageIndex;

    public PageRenderTask(CrmMediaViewerActivity activity, int requestedPage, Bitmap bitmap, Pair result, int pageIndex) {
        this.activity = activity;
        this.requestedPage = requestedPage;
        this.bitmap = bitmap;
        this.result = result;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        activity.loading = false;
        // A requestedPage that differs from the activity's generation marks a stale render, so its
        // bitmap is recycled rather than shown.
        if (activity.isFinishing() || activity.isDestroyed() || requestedPage != activity.generation) {
            bitmap.recycle();
            return;
        }
        try {
            // If the cached file can no longer be resolved, the new bitmap is freed and the viewer
            // closes.
            MediaOpener.resolveCachedFile(activity, activity.ticket);
        } catch (Exception error) {
            bitmap.recycle();
            activity.finish();
            return;
        }

        activity.body.removeAllViews();
        // The old bitmap is recycled only after the views showing it have been removed from the
        // body.
        if (activity.bitmap != null) {
            activity.bitmap.recycle();
        }
        activity.bitmap = bitmap;
        // result.second becomes the page total shown for PDFs, e.g. pageIndex 2 with a second of
        // 10 reads "Page 3 of 10".
        activity.index = ((Number) result.second).intValue();

        ViewGroup body = activity.body;
        ImageView view = new ZoomableImageView(activity);
        view.setImageBitmap(bitmap);
        body.addView(view, new FrameLayout.LayoutParams(-1, -1));

        TextView status = activity.status;
        String suffix;
        if (activity.ticket.kind.equals("pdf")) {
            suffix = "Page " + (pageIndex + 1) + " of " + activity.index + " · pinch to zoom";
            status.setText(suffix);
            return;
        } else {
            suffix = bitmap.getWidth() + " × " + bitmap.getHeight() + " · pinch to zoom · original retained";
            status.setText(suffix);
            return;
        }
    }
}
