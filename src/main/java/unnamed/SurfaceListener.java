package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.belnolia.belnolia_crm.CrmMediaViewerActivity;

/**
 * Video in the viewer: once the texture is available a surface is made from it and the player is
 * prepared on it; a size change refits the picture; when the texture goes away the player and the
 * surface are released.
 */
public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final CrmMediaViewerActivity activity;
    public final TextureView view;

    public SurfaceListener(CrmMediaViewerActivity activity, TextureView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface surface = new Surface(texture);
        activity.surface = surface;
        activity.prepareMedia(surface);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        activity.fitVideoToView(view);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        activity.releasePlayer();
        if (activity.surface != null) {
            activity.surface.release();
        }
        activity.surface = null;
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Frames are drawn by the TextureView itself.
    }
}
