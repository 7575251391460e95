package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Result of the saveTextFile picker (CREATE_DOCUMENT). In the background it checks that nothing
 * changed since the picker opened (the business of a client export, the account and business of a
 * calendar export) and then writes the calendar bytes or the text (UTF-8), answering true. A
 * cancelled picker answers {cancelled: true}.
 */
public final class SaveTextFileCallback extends DestinationCallback {
    public final BackupRequest activeBusiness;
    public final boolean isCalendarExport;
    public final String expectedWorkspaceId;
    public final String expectedActorId;
    public final String calendarUid;
    public final byte[] calendarBytes;
    public final String text;

    public SaveTextFileCallback(MethodResult result, MainActivity activity, BackupRequest activeBusiness, boolean isCalendarExport,
            String expectedWorkspaceId, String expectedActorId, String calendarUid, byte[] calendarBytes, String text) {
        super(result, activity);
        this.activeBusiness = activeBusiness;
        this.isCalendarExport = isCalendarExport;
        this.expectedWorkspaceId = expectedWorkspaceId;
        this.expectedActorId = expectedActorId;
        this.calendarUid = calendarUid;
        this.calendarBytes = calendarBytes;
        this.text = text;
    }

    @Override
    public Object run() {
        if (activeBusiness != null && !activeBusiness.equals(AccountIds.BUSINESSES.current(activity))) {
            throw new IllegalArgumentException("The active business changed. Open client export again.");
        }
        if (isCalendarExport && !IndexRanges.calendarUid(activity, expectedWorkspaceId, expectedActorId).equals(calendarUid)) {
            throw new IllegalArgumentException("The active business changed. Open the export again.");
        }
        byte[] bytes = isCalendarExport ? calendarBytes : text.getBytes(StandardCharsets.UTF_8);
        // "wt" truncates an existing document before writing.
        try (OutputStream output = activity.getContentResolver().openOutputStream(destination, "wt")) {
            if (output == null) {
                throw new IllegalStateException("Cannot open the selected file.");
            }
            output.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("The file could not be saved.", e);
        }
        return Boolean.TRUE;
    }
}
