/*
 * Runnable that carries an int and a target into one of two deferred actions chosen by kind. For
 * kind 0 the target is a VoiceController and the int is a text-to-speech init status. Zero
 * attaches a progress listener and runs any speech queued during startup. Any other status shuts
 * the engine down and reports an error for the request being spoken. For other kinds the int is a
 * flags word, and the target's channel receives a SystemChrome.systemUIChange message.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import java.util.Arrays;

public final class DeferredTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int flags;

    public DeferredTaskRunnable(int flags, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int flags = this.flags;
        Object target = this.target;
        // 0: text-to-speech initialization result, otherwise: system UI visibility change
        switch (kind) {
            case 0:
                VoiceController voiceController = (VoiceController) target;
                // speechPending becomes true only when init returned 0, which is
                // TextToSpeech.SUCCESS.
                voiceController.speechPending = flags == 0;
                if (flags == 0) {
                    TextToSpeech textToSpeech = voiceController.tts;
                    if (textToSpeech != null) {
                        textToSpeech.setOnUtteranceProgressListener(new TtsProgressListener(voiceController));
                    }
                    BackgroundOperation backgroundOperation = voiceController.pendingSpeech;
                    // The queued speech is cleared before it runs, so it runs at most once, and
                    // anything queued again during run is not wiped afterwards.
                    voiceController.pendingSpeech = null;
                    if (backgroundOperation != null) {
                        backgroundOperation.run();
                        return;
                    }
                    return;
                }
                voiceController.pendingSpeech = null;
                TextToSpeech textToSpeech2 = voiceController.tts;
                if (textToSpeech2 != null) {
                    textToSpeech2.shutdown();
                }
                // tts is nulled after shutdown, so later callers see that no engine is present.
                voiceController.tts = null;
                String requestId = voiceController.speakingRequestId;
                if (requestId != null) {
                    // Only a request that is currently being spoken gets the error; with no
                    // request id, the failure passes without a reply.
                    voiceController.postError(requestId, "error", "Enable a text-to-speech engine in Android Settings.");
                    return;
                }
                return;
            default:
                ArgumentMap argumentMap = ((ChannelHolder) target).owner.call;
                // Bit 4 clear sends [true] and bit 4 set sends [false]; for example, flags 0 or 2
                // send true, and flags 4 or 6 send false.
                if ((flags & 4) == 0) {
                    ((BinaryChannel) argumentMap.messenger).send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[]{Boolean.TRUE}), null);
                    return;
                } else {
                    ((BinaryChannel) argumentMap.messenger).send("SystemChrome.systemUIChange", Arrays.asList(new Boolean[]{Boolean.FALSE}), null);
                    return;
                }
        }
    }
}
