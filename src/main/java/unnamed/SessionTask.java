package unnamed;

/** Worker task of a SessionRecorder; kind 0 (the only one used) handles a lost service connection. */
public final class SessionTask implements Runnable {
    public final SessionRecorder recorder;
    public final int kind;

    public SessionTask(SessionRecorder recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.recorder.onDisconnected();
    }
}
