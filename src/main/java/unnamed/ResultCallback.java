/*
 * Completion callback with two modes fixed by the constructor used: kind 0 removes its pending
 * result from a ListenerRegistry's listener map, kind 1 completes a TaskSource's task. In kind 1,
 * onResult takes the pending result under its lock and completes the task with null when
 * status.c() holds, and otherwise sets an ApiFailure built from the status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ResultCallback {
    public final int kind;
    public final BasePendingResult pendingResult;
    /**
     * Holds a ListenerRegistry for kind 0 and a TaskSource for kind 1; the casts in onResult and
     * onFailure depend on that pairing.
     */
    public final Object target;

    public ResultCallback(ListenerRegistry registry, BasePendingResult pendingResult) {
        this.kind = 0;
        this.target = registry;
        this.pendingResult = pendingResult;
    }

    public final void onResult(Status status) {
        switch (this.kind) {
            case 0:
                ListenerRegistry registry = (ListenerRegistry) this.target;
                ((Map) registry.listeners).remove(this.pendingResult);
                return;
            default:
                if (status.c()) {
                    BasePendingResult basePendingResult = this.pendingResult;
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    // After this check comes a zero-wait await on b: a false return calls c with
                    // Status.l, and an interrupt calls c with Status.j, before readiness is
                    // checked.
                    Entries.checkState("Result has already been consumed.", !basePendingResult.g);
                    try {
                        if (!basePendingResult.b.await(0L, timeUnit)) {
                            basePendingResult.c(Status.l);
                        }
                    } catch (InterruptedException e) {
                        basePendingResult.c(Status.j);
                    }
                    Entries.checkState("Result is not ready.", basePendingResult.d());
                    StatusHolder result;
                    // The checks repeat under lock a because the state may change between the
                    // first checks and taking the lock; taking clears e and sets g, so a second
                    // take fails with "Result has already been consumed."
                    synchronized (basePendingResult.a) {
                        Entries.checkState("Result has already been consumed.", !basePendingResult.g);
                        Entries.checkState("Result is not ready.", basePendingResult.d());
                        result = basePendingResult.e;
                        basePendingResult.e = null;
                        basePendingResult.g = true;
                    }
                    // The task completes with null; the taken result is only checked for non-null.
                    if (basePendingResult.d.getAndSet(null) == null) {
                        Entries.requireNonNull(result);
                        ((TaskSource) this.target).task.setResult(null);
                    } else {
                        MethodCallHandler.unexpected();
                    }
                } else {
                    TaskSource taskSource = (TaskSource) this.target;
                    ApiFailure failure = ChannelUtils.createResult(status);
                    taskSource.task.setException(failure);
                }
                return;
        }
    }

    /**
     * A failed credential flow: kind 0 drops pendingResult from the registry as onResult does, and
     * kind 1 fails the task with the event.
     */
    public final void onFailure(CallbackEvent event) {
        if (this.kind == 0) {
            ((Map) ((ListenerRegistry) this.target).listeners).remove(this.pendingResult);
            return;
        }
        ((TaskSource) this.target).task.setException(event);
    }

    public ResultCallback(BasePendingResult basePendingResult, TaskSource taskSource, RemoteFlag remoteFlag) {
        this.kind = 1;
        this.pendingResult = basePendingResult;
        this.target = taskSource;
    }
}
