package unnamed;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/**
 * Watches the recordings on the device for the live call's own one: when Android silences it
 * because another app took the microphone, the call fails with "inputUnavailable".
 */
public final class RecordingCallback extends AudioManager.AudioRecordingCallback {
    public final LiveVoiceCallManager manager;
    public final ActiveCallState state;

    public RecordingCallback(LiveVoiceCallManager manager, ActiveCallState state) {
        this.manager = manager;
        this.state = state;
    }

    @Override
    public final void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        AudioRecord recorder = state.recorder;
        if (recorder == null) {
            return;
        }
        int sessionId = recorder.getAudioSessionId();
        for (AudioRecordingConfiguration config : configs) {
            if (config.getClientAudioSessionId() == sessionId && config.isClientSilenced()) {
                manager.failCall(state, "Another app is using the microphone. Start the live call again.", "inputUnavailable");
                return;
            }
        }
    }
}
