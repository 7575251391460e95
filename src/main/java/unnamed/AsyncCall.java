package unnamed;

import com.google.common.util.concurrent.AsyncCallable;

/** Work that returns a future, as a combined future runs it (Guava AsyncCallable). */
public interface AsyncCall extends AsyncCallable {
}
