package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * API 31 recorder construction: a MediaRecorder bound to the context.
 */
public final class RecorderFactory {

    private RecorderFactory() {
    }

    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
