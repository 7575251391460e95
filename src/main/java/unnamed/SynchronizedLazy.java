/*
 * Computes a value from a Task at most once, on the first getValue, using double-checked locking.
 * A volatile read returns an already computed value without locking; otherwise the initializer
 * runs under the lock and its result is published. FollowUpReminders.UNINITIALIZED marks the
 * not-yet-computed state, so null is a valid computed value.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
    public volatile Object _value;
    public Task initializer;
    public final Object lock;

    public SynchronizedLazy(Task task) {
        this.initializer = task;
        this._value = FollowUpReminders.UNINITIALIZED;
        // The lock is this instance, so outside code that synchronizes on the object contends with
        // initialization.
        this.lock = this;
    }

    public final Object getValue() {
        Object obj = this._value;
        Object obj2 = FollowUpReminders.UNINITIALIZED;
        if (obj != obj2) {
            return obj;
        }
        synchronized (this.lock) {
            Object obj3 = this._value;
            // The second check is needed because another thread may have finished initializing
            // between the first read and taking the lock.
            if (obj3 == obj2) {
                Task task = this.initializer;
                task.getClass();
                obj3 = task.run();
                this._value = obj3;
                // The initializer is dropped after use so that the objects it holds can be
                // collected. If run throws, _value stays UNINITIALIZED and the next call tries
                // again.
                this.initializer = null;
            }
            return obj3;
        }
    }

    public final Object get() {
        return getValue();
    }

    @Override
    public final String toString() {
        // toString never triggers initialization; before the first getValue it returns the fixed
        // text.
        return this._value != FollowUpReminders.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
