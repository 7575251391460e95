package unnamed;

import com.google.common.util.concurrent.AsyncCallable;

/** Work that returns a future (Guava AsyncCallable). */
public interface FutureCallable extends AsyncCallable {
}
