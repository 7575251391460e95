package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Async handlers (API 28): their messages are not held back by sync barriers. */
public abstract class AsyncHandlers {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
