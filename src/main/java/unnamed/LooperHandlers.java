/*
 * Creates Handlers that post asynchronous messages, so sync barriers in the looper do not hold
 * them back. The constructor also builds a four-thread pool through NamedThreadFactory.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

public final class LooperHandlers extends TaskExecutor {
    public volatile Handler handler;
    public final Object lock = new Object();

    public LooperHandlers() {
        Executors.newFixedThreadPool(4, new NamedThreadFactory(0));
    }

    // Creates an async handler; falls back to a plain one when the hidden constructor is unavailable.
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return AsyncHandlers.create(looper);
        }
        try {
            // Before API 28 the hidden Handler(Looper, Callback, boolean) constructor is called
            // reflectively with no callback and async set to true.
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, Boolean.TRUE);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException unused) {
            return new Handler(looper);
        } catch (InvocationTargetException unused2) {
            return new Handler(looper);
        }
    }
}
