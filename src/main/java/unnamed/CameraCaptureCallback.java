package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.util.Collections;

/**
 * Result of the camera capture into cache/camera-capture. A photo that was taken (result OK and a
 * non-empty file) is prepared as an AI attachment in the background under the business scope key
 * captured when the camera opened, keeping the original when asked (ContentTask); the temporary
 * photo is deleted either way. Otherwise the call answers {cancelled: true}.
 */
public final class CameraCaptureCallback implements Function2 {
    public final File captured;
    public final MethodResult result;
    public final MainActivity activity;
    public final boolean preserveOriginal;
    public final String scopeKey;

    public CameraCaptureCallback(File captured, MethodResult result, MainActivity activity, boolean preserveOriginal, String scopeKey) {
        this.captured = captured;
        this.result = result;
        this.activity = activity;
        this.preserveOriginal = preserveOriginal;
        this.scopeKey = scopeKey;
    }

    @Override
    public final Object invoke(Object resultCode, Object data) {
        // -1 is Activity.RESULT_OK; the camera writes into the file rather than returning data.
        if (((Integer) resultCode).intValue() == -1 && captured.isFile() && captured.length() > 0) {
            MainActivity.runInBackground(activity, result, new ContentTask(activity, captured, preserveOriginal, scopeKey, 2));
        } else {
            captured.delete();
            result.success(Collections.singletonMap("cancelled", Boolean.TRUE));
        }
        return Unit.INSTANCE;
    }
}
