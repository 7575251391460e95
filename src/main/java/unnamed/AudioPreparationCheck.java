package unnamed;

import android.content.Context;

/**
 * Asked by AudioPreparer.decodeToWav while it decodes a saved job audio: throws (through
 * AssistantJobs.verifyAudioUnchanged) once the artifact, the account or business, or the input
 * file changed, so the decoding stops.
 */
public final class AudioPreparationCheck implements Task {
    public final Context context;
    public final ObjectHolder scopeKey;
    public final ObjectHolder inputFile;
    public final LongHolder maxInputBytes;
    public final String jobId;
    public final String artifactId;
    public final String sha256;

    public AudioPreparationCheck(Context context, ObjectHolder scopeKey, ObjectHolder inputFile, LongHolder maxInputBytes, String jobId, String artifactId, String sha256) {
        this.context = context;
        this.scopeKey = scopeKey;
        this.inputFile = inputFile;
        this.maxInputBytes = maxInputBytes;
        this.jobId = jobId;
        this.artifactId = artifactId;
        this.sha256 = sha256;
    }

    @Override
    public final Object run() {
        AssistantJobs.verifyAudioUnchanged(context, scopeKey, inputFile, maxInputBytes, jobId, artifactId, sha256);
        return Unit.INSTANCE;
    }
}
