/*
 * Forwards text-to-speech utterance events to VoiceController.postError, tagged "started", "done"
 * or "error". Only an error carries a message.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener
extends UtteranceProgressListener {
    public final VoiceController handler;

    public TtsProgressListener(VoiceController voiceController) {
        super();
        this.handler = voiceController;
    }

	@Override
    public final void onDone(String utteranceId) {
        // A null utterance id throws a NullPointerException instead of being forwarded.
        utteranceId.getClass();
        this.handler.postError(utteranceId, "done", null);
    }

	@Override
    public final void onError(String utteranceId) {
        utteranceId.getClass();
        this.handler.postError(utteranceId, "error", "Speech playback failed.");
    }

	@Override
    public final void onStart(String utteranceId) {
        utteranceId.getClass();
        this.handler.postError(utteranceId, "started", null);
    }
}
