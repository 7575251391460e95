package unnamed;

import android.os.Handler;
import android.os.Looper;

/** A handler whose messages are asynchronous (not held back by sync barriers); API 28+. */
public final class AsyncHandlerFactory {

    public static Handler a(Looper looper) {
        return Handler.createAsync(looper);
    }
}
