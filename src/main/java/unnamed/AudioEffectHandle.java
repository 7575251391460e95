/*
 * Makes an AudioEffect usable in try-with-resources: closing the handle releases the effect.
 */
package unnamed;

import android.media.audiofx.AudioEffect;

public final class AudioEffectHandle implements AutoCloseable {

    @Override
    public final void close() {
        this.effect.release();
    }

    public final AudioEffect effect;

    public AudioEffectHandle(AudioEffect effect) {
        this.effect = effect;
    }
}
