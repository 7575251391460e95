package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;
import java.util.Map;

/**
 * Answers a document picker, importing in the background what was picked (BackgroundOperation):
 * kind 0 assistant attachments (first the import session, second the limits), cancelled as
 * {cancelled: true, items: []}; kind 1 a call recording (first the call arguments, second the
 * session they were checked against), cancelled as null; kind 2 a backup to restore (first the
 * password, second the active business), cancelled as null.
 */
public final class PickResultCallback implements Function2 {
    public final MethodResult result;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final int kind;

    public PickResultCallback(MethodResult result, MainActivity activity, Object first, Object second, int kind) {
        this.result = result;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    /** Kind 1: a call recording. */
    public PickResultCallback(MethodResult result, MainActivity activity, Map arguments, Object session) {
        this(result, activity, arguments, session, 1);
    }

    @Override
    public final Object invoke(Object resultCode, Object data) {
        Intent intent = (Intent) data;
        Uri uri = intent != null ? intent.getData() : null;
        boolean picked = (Integer) resultCode == -1 && intent != null && (uri != null || intent.getClipData() != null);
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (!picked) {
                    this.result.success(MapUtils.mapOf(new Pair("cancelled", Boolean.TRUE), new Pair("items", Collections.emptyList())));
                    return Unit.INSTANCE;
                }
                MainActivity.runInBackground(activity, this.result, new BackgroundOperation(intent, activity, this.first, this.second, 5));
                return Unit.INSTANCE;
            case 1:
                if (!picked || uri == null) {
                    this.result.success(null);
                    return Unit.INSTANCE;
                }
                MainActivity.runInBackground(activity, this.result, new BackgroundOperation(activity, uri, (Map) this.first, (FileSelectionScope) this.second));
                return Unit.INSTANCE;
            default:
                if (!picked || uri == null) {
                    this.result.success(null);
                    return Unit.INSTANCE;
                }
                MainActivity.runInBackground(activity, this.result, new BackgroundOperation(activity, uri, (String) this.first, (BackupRequest) this.second));
                return Unit.INSTANCE;
        }
    }
}
