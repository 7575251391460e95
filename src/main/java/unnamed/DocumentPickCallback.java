package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;

/**
 * Result of a document picker, handled in the background by ContentTask. Kind 0 (AI image pick)
 * prepares the picked image as an attachment under the scope key captured when the picker
 * opened, keeping the original when flag is set; a cancelled pick answers {cancelled: true}.
 * Kind 1 (business library) reads the picked file when flag is set, or reserves the chosen
 * destination otherwise, under the captured business requirement; a cancelled pick answers null.
 */
public final class DocumentPickCallback implements Function2 {
    public final MethodResult result;
    public final MainActivity activity;
    public final boolean flag;
    public final Object scope;
    public final int kind;

    public DocumentPickCallback(MethodResult result, MainActivity activity, boolean flag, Object scope, int kind) {
        this.result = result;
        this.activity = activity;
        this.flag = flag;
        this.scope = scope;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object resultCode, Object data) {
        Intent intent = (Intent) data;
        Uri uri = intent != null ? intent.getData() : null;
        // -1 is Activity.RESULT_OK.
        if (((Integer) resultCode).intValue() != -1 || uri == null) {
            result.success(kind == 0 ? Collections.singletonMap("cancelled", Boolean.TRUE) : null);
            return Unit.INSTANCE;
        }
        switch (kind) {
            case 0:
                MainActivity.runInBackground(activity, result, new ContentTask(activity, uri, flag, (String) scope, 0));
                break;
            default:
                MainActivity.runInBackground(activity, result, new ContentTask(flag, activity, uri, (FenceScopeKey) scope));
                break;
        }
        return Unit.INSTANCE;
    }
}
