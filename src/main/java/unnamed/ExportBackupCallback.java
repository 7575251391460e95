package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;

/**
 * Result of the backup destination picker (CREATE_DOCUMENT). With a chosen document the encrypted
 * backup is written there in the background (BackupExporter kind 0, which answers true); a
 * cancelled picker answers {cancelled: true}.
 */
public final class ExportBackupCallback implements Function2, Action {
    public final MethodResult result;
    public final MainActivity activity;
    public final String payload;
    public final String password;
    public final BackupRequest backup;
    public Uri destination;

    public ExportBackupCallback(MethodResult result, MainActivity activity, String payload, String password, BackupRequest backup) {
        this.result = result;
        this.activity = activity;
        this.payload = payload;
        this.password = password;
        this.backup = backup;
    }

    @Override
    public Object invoke(Object resultCode, Object data) {
        Uri uri = data != null ? ((Intent) data).getData() : null;
        // -1 is Activity.RESULT_OK.
        if ((Integer) resultCode == -1 && uri != null) {
            destination = uri;
            MainActivity.runInBackground(activity, result, this);
        } else {
            result.success(Collections.singletonMap("cancelled", Boolean.TRUE));
        }
        return Unit.INSTANCE;
    }

    /** The export itself, on the background executor. */
    @Override
    public Object run() {
        return new BackupExporter(activity, destination, payload, password, backup).run();
    }
}
