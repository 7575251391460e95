package unnamed;

import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.IOException;
import java.util.Map;

/**
 * Copies a picked call recording into the library as a temporary import; the same as
 * CallRecordingImporter.importRecording, with check run before, during and after the copy.
 */
public final class FileTransfers {

    private FileTransfers() {
    }

    public static Map open(MainActivity activity, Uri uri, CancelCheck check) throws IOException {
        return CallRecordingImporter.importRecording(activity, uri, check);
    }
}
