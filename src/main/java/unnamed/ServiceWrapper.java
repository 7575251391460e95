package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The ServiceConnection of a SessionRecorder (TaskRunnable kind 14 binds with it). Connection
 * changes are handed to the runtime's worker, where the recorder runs.
 */
public final class ServiceWrapper implements ServiceConnection {
    public final SessionRecorder recorder;

    public ServiceWrapper(SessionRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.recorder.owner.taskQueue.post(() -> this.recorder.onConnected(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        new TaskRunnable(15, new ServiceHolder(this)).run();
    }
}
