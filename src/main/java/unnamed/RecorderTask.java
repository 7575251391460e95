package unnamed;

import android.os.Bundle;

/**
 * Task queued on a SessionRecorder with a session snapshot; kind 2 (the only one used) records that
 * the app went to the background, as an "app_background" event with the snapshot's package and
 * version, at the snapshot's time.
 */
public final class RecorderTask implements Runnable {
    public final SessionRecorder recorder;
    public final SessionInfo info;
    public final int kind;

    public RecorderTask(SessionRecorder recorder, SessionInfo info, int kind) {
        this.recorder = recorder;
        this.info = info;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bundle params = new Bundle();
        params.putString("package", this.info.packageName);
        if (this.info.versionName != null) {
            params.putString("version", this.info.versionName);
        }
        this.recorder.owner.tracker.recordEvent(this.info.createdAt, params, "auto", "app_background");
    }
}
