package unnamed;

import android.content.Intent;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;

/**
 * Answers pickFiles: the picked documents are copied into the library in the background
 * (MultiTask's import kind) and answered as a list of {name, path, mime, size}; a cancelled
 * picker answers an empty list.
 */
public final class PickFilesCallback implements Function2 {
    public final MethodResult result;
    public final MainActivity activity;

    public PickFilesCallback(MethodResult result, MainActivity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object resultCode, Object data) {
        Intent intent = (Intent) data;
        if ((Integer) resultCode != -1 || intent == null) {
            this.result.success(Collections.emptyList());
            return Unit.INSTANCE;
        }
        MainActivity.runInBackground(this.activity, this.result, new MultiTask(intent, 5, this.activity));
        return Unit.INSTANCE;
    }
}
