package unnamed;

import com.google.common.util.concurrent.AsyncCallable;

/** The work of a future task: call returns the future whose result the task takes (Guava AsyncCallable). */
public interface AsyncFutureSource extends AsyncCallable {
}
