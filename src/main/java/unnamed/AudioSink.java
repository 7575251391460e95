package unnamed;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;

import java.util.ArrayList;
import java.util.List;

/**
 * The processing a live call puts on its microphone session so the speaker's sound and room noise
 * do not go back into the call: the device's echo canceller and noise suppressor, each only when
 * the device has one. close releases them.
 */
public final class AudioSink {
    public final List effects = new ArrayList();

    public AudioSink(int audioSessionId) {
        if (AcousticEchoCanceler.isAvailable()) {
            add(AcousticEchoCanceler.create(audioSessionId));
        }
        if (NoiseSuppressor.isAvailable()) {
            add(NoiseSuppressor.create(audioSessionId));
        }
    }

    private void add(AudioEffect effect) {
        // create returns null when the effect cannot be attached to this session.
        if (effect != null) {
            effect.setEnabled(true);
            effects.add(effect);
        }
    }

    /** Safe to call more than once; a failing release does not stop the others. */
    public final void close() {
        for (Object effect : effects) {
            try {
                ((AudioEffect) effect).release();
            } catch (Exception ignored) {
            }
        }
        effects.clear();
    }
}
