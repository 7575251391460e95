package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A value set on the main thread. postValue from any thread keeps only the latest value and posts
 * one TaskRunnable (kind 6) that sets it on the main thread; version counts the sets.
 */
public class ObservableValue {
    public static final Object NOT_SET = new Object();
    public final Object lock = new Object();
    public volatile Object pendingValue = NOT_SET;
    public volatile Object value = NOT_SET;
    public int version = -1;
    public final Runnable postValueRunnable = new TaskRunnable(6, this);

    public void setValue(Object value) {
        this.version++;
        this.value = value;
    }

    public void postValue(Object value) {
        boolean post;
        synchronized (this.lock) {
            post = this.pendingValue == NOT_SET;
            this.pendingValue = value;
        }
        if (post) {
            new Handler(Looper.getMainLooper()).post(this.postValueRunnable);
        }
    }

    /** Null until a value is set. */
    public Object getValue() {
        Object value = this.value;
        return value != NOT_SET ? value : null;
    }
}
