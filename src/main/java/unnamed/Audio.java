package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * AudioPreparer under the name LocalDataStore uses for the stale audio cleanup.
 */
public final class Audio {
    public static final AudioPreparer INSTANCE = AudioPreparer.INSTANCE;

    private Audio() {
    }

    /**
     * Deletes generated WAV files older than the retention period; the same as
     * AudioPreparer.cleanupStaleAudio.
     */
    public static void cleanupStaleAudio(AudioPreparer preparer, Context context, DefaultFileSelector keptNames, int mask) throws IOException {
        AudioPreparer.cleanupStaleAudio(preparer, context, keptNames, mask);
    }
}
