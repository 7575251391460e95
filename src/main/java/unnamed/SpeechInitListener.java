package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * Hands the speech engine's start result to the voice controller on the main thread
 * (DeferredTaskRunnable kind 0).
 */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final VoiceController controller;

    public SpeechInitListener(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public final void onInit(int status) {
        controller.mainHandler.post(new DeferredTaskRunnable(status, 0, controller));
    }
}
