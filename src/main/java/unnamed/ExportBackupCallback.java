package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Result of the backup destination picker (CREATE_DOCUMENT). With a chosen document the encrypted
 * backup is written there in the background (BackupExporter kind 0, which answers true); a
 * cancelled picker answers {cancelled: true}.
 */
public final class ExportBackupCallback extends DestinationCallback {
    public final String payload;
    public final String password;
    public final BackupRequest backup;

    public ExportBackupCallback(MethodResult result, MainActivity activity, String payload, String password, BackupRequest backup) {
        super(result, activity);
        this.payload = payload;
        this.password = password;
        this.backup = backup;
    }

    /** The export itself, on the background executor. */
    @Override
    public Object run() {
        return new BackupExporter(activity, destination, payload, password, backup).run();
    }
}
