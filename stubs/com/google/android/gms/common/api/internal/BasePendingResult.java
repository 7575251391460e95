// Stand-in for Play services' BasePendingResult: a result that a call sets once, with listeners told of its status.
package com.google.android.gms.common.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.StatusHolder;

/**
 * A call's result, set once. Until then waiters block on the latch b; once set, e holds the result
 * and every status listener (added with a) gets its Status, on the given looper when there is one.
 * A result that is taken (g) cannot be taken again. c fails a result that is not ready yet; a
 * result delivered after that is dropped.
 */
public abstract class BasePendingResult {
    /** Guards e, g and the listeners. */
    public final Object a = new Object();
    /** Counts down once when the result is set. */
    public final CountDownLatch b = new CountDownLatch(1);
    /** A consumer that took this result over; null while the caller owns it. */
    public final AtomicReference d = new AtomicReference();
    /** The result, null until set and after it is taken. */
    public StatusHolder e;
    /** True once the result has been taken. */
    public boolean g;
    public final Looper looper;
    public final ArrayList<ResultCallback> statusListeners = new ArrayList<>();
    public Status status;
    public boolean forcedFailure;

    public BasePendingResult(Looper looper) {
        this.looper = looper;
    }

    /** The result that stands for a call that failed with status. */
    public abstract ApiResult createFailedResult(Status status);

    /** True once the result is set. */
    public final boolean d() {
        return this.b.getCount() == 0;
    }

    /** Adds a status listener; when the result is already set it is told at once. */
    public final void a(ResultCallback callback) {
        Status ready;
        synchronized (this.a) {
            if (!d()) {
                this.statusListeners.add(callback);
                return;
            }
            ready = this.status;
        }
        notify(callback, ready);
    }

    /** Sets the failed result for status unless the result is already set. */
    public final void c(Status status) {
        synchronized (this.a) {
            if (d()) {
                return;
            }
            complete(createFailedResult(status));
            this.forcedFailure = true;
        }
    }

    /**
     * Sets the result and tells the listeners. Throws IllegalStateException when a result is
     * already set or taken, except after c forced a failure, when the late result is dropped.
     */
    public final void complete(StatusHolder result) {
        ArrayList<ResultCallback> listeners;
        Status resultStatus;
        synchronized (this.a) {
            if (this.forcedFailure) {
                return;
            }
            if (d()) {
                throw new IllegalStateException("Results have already been set");
            }
            if (this.g) {
                throw new IllegalStateException("Result has already been consumed");
            }
            this.e = result;
            this.status = result.getStatus();
            this.b.countDown();
            listeners = new ArrayList<>(this.statusListeners);
            this.statusListeners.clear();
            resultStatus = this.status;
        }
        for (ResultCallback listener : listeners) {
            notify(listener, resultStatus);
        }
    }

    private void notify(ResultCallback callback, Status resultStatus) {
        if (this.looper != null && this.looper != Looper.myLooper()) {
            new Handler(this.looper).post(() -> callback.onResult(resultStatus));
        } else {
            callback.onResult(resultStatus);
        }
    }
}
