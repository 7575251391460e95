package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * Binder callback that a remote call passes to the service: call 1 carries the call's status
 * (an int code, then the message) and completes the call's task, with null on success and with a
 * StatusError otherwise. A task that is already complete stays as it is.
 */
public final class TaskResultCallback extends StubBase {
    public final TaskCompletion completion;

    public TaskResultCallback(TaskCompletion completion) {
        super(1, "com.google.android.gms.common.api.internal.IStatusCallback");
        this.completion = completion;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        Status status = new Status(data.readInt(), data.readString(), null, null);
        if (status.c()) {
            this.completion.source.trySetResult(null);
        } else {
            this.completion.source.trySetException(new StatusError(status));
        }
        return true;
    }
}
