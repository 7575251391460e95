package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Connection to the app's own measurement service. Tasks run at once while it is connected;
 * otherwise they wait (at most MAX_QUEUED) and a bind is started, and they run when the service
 * connects. pending is true between a successful bindService and the connection. All of this runs
 * on the runtime's worker thread.
 */
public final class SessionRecorder extends BaseLogHandler {
    public static final int MAX_QUEUED = 1000;

    public final ServiceWrapper connection;
    public final ArrayList<Runnable> queue = new ArrayList<>();
    public IBinder binder;
    public boolean pending;

    public SessionRecorder(AppMeasurementRuntime owner) {
        super(owner);
        this.connection = new ServiceWrapper(this);
    }

    public boolean isPending() {
        return this.pending;
    }

    /** The app's package and the current time; the version name too when withVersion. */
    public SessionInfo createSessionInfo(boolean withVersion) {
        Context context = this.owner.appContext;
        String versionName = null;
        if (withVersion) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                this.owner.logger.errors.logWithDetail(e, "Package info not found");
            }
        }
        return new SessionInfo(context.getPackageName(), versionName, System.currentTimeMillis());
    }

    public void enqueue(Runnable task) {
        if (this.binder != null) {
            task.run();
            return;
        }
        if (this.queue.size() >= MAX_QUEUED) {
            this.owner.logger.errors.log("Discarding data. Max runnable queue size reached");
            return;
        }
        this.queue.add(task);
        if (!this.pending) {
            new TaskRunnable(14, this.connection).run();
        }
    }

    public void bindService(ComponentName component) {
        Intent intent = new Intent().setComponent(component);
        this.pending = this.owner.appContext.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        if (!this.pending) {
            this.owner.logger.info.log("Unable to bind to the measurement service");
        }
    }

    /** Runs every waiting task, in order. */
    public void onConnected(IBinder binder) {
        this.pending = false;
        this.binder = binder;
        ArrayList<Runnable> waiting = new ArrayList<>(this.queue);
        this.queue.clear();
        for (Runnable task : waiting) {
            task.run();
        }
    }

    /** Drops the connection and binds again when tasks are waiting. */
    public void onDisconnected() {
        this.binder = null;
        this.pending = false;
        if (!this.queue.isEmpty()) {
            new TaskRunnable(14, this.connection).run();
        }
    }
}
