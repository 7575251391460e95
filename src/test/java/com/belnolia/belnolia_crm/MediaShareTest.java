/*
 * Checks that an audio file shared into the app through a send intent appears in the launch action
 * and is imported only once, and only after explicit confirmation. launchIntent runs before the
 * activity starts. It writes a four-byte file under a device-storage directory beside the cache
 * directory, registers that tree with PhoneDocuments, and returns a send intent that carries a
 * document URI to the file. The test reads the share id from getLaunchAction and then drives
 * importSharedCallRecording through a refusal, an import and a replay.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 31: a call recording shared to the app (ACTION_SEND audio) is offered at launch and imported. */
public class MediaShareTest extends ChannelHarness {
    /**
     * The document id is relative to the root registered in launchIntent, so it must match the
     * path written there.
     */
    static final Uri SHARED = DocumentsContract.buildDocumentUri(PhoneDocuments.AUTHORITY, "Recordings/call.wav");

    @Override
    public Intent launchIntent() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "device-storage/Recordings/call.wav");
        try {
            file.getParentFile().mkdirs();
            // Four bytes, which is why the imported size is checked against 4.
            Files.write(file.toPath(), new byte[] {'R', 'I', 'F', 'F'});
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The root is two levels above the file, the device-storage directory, so
        // "Recordings/call.wav" resolves to the file just written.
        PhoneDocuments.install(RuntimeEnvironment.getApplication(), file.getParentFile().getParentFile());
        return new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, SHARED)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void sharedRecordingIsImportedOnceAfterReview() {
        Map launch = (Map) call("getLaunchAction");
        String shareId = (String) launch.get("sharedCallRecordingId");
        assertEquals("personal", launch.get("workspaceId"));
        // Without confirmed the import is refused even with the right share id, and the share
        // stays usable for the confirmed import below.
        assertEquals("Review the shared recording before importing.", error("importSharedCallRecording", "shareId", shareId).getMessage());
        // An unknown share id gets the same message as a share that was already used.
        assertEquals("Share the recording again from the Phone app.", error("importSharedCallRecording", "shareId", "other", "confirmed", true).getMessage());
        Map imported = (Map) call("importSharedCallRecording", "shareId", shareId, "confirmed", true,
                "expectedIdentity", "device", "expectedWorkspaceId", "personal");
        assertEquals(4L, ((Number) imported.get("size")).longValue());
        assertTrue(new File(activity.getFilesDir(), "media/" + imported.get("path")).isFile());
        // Replaying the same id after the successful import is refused.
        assertEquals("Share the recording again from the Phone app.", error("importSharedCallRecording", "shareId", shareId, "confirmed", true).getMessage());
    }
}
