/*
 * Static helpers that each forward one call to a platform API and keep no state: they grab scaled
 * video frames from a MediaMetadataRetriever, make the caller-card activity wake the screen and
 * show over the lock screen, and build a class loader for a dex path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.belnolia.belnolia_crm.CrmCallerCardActivity;

import dalvik.system.DelegateLastClassLoader;

public abstract class CallerScreenHelper
{
    public static Bitmap getScaledFrameAt(MediaMetadataRetriever mediaMetadataRetriever, long timeUs, int dstWidth, int dstHeight) {
        return mediaMetadataRetriever.getScaledFrameAtTime(timeUs, 3, dstWidth, dstHeight);
    }

    public static Bitmap getThumbnail(MediaMetadataRetriever mediaMetadataRetriever) {
        return mediaMetadataRetriever.getScaledFrameAtTime(0L, 2, 512, 512);
    }

    public static void turnScreenOn(CrmCallerCardActivity crmCallerCardActivity) {
        crmCallerCardActivity.setTurnScreenOn(true);
    }

    /**
     * DelegateLastClassLoader searches dexPath before asking parent, so classes found there win
     * over same-named classes in the parent.
     */
    public static DelegateLastClassLoader createClassLoader(ClassLoader parent, String dexPath) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void noop() {}

    public static void showOverLockScreen(CrmCallerCardActivity crmCallerCardActivity) {
        crmCallerCardActivity.setShowWhenLocked(true);
    }
}
