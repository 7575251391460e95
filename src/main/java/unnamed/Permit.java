package unnamed;

import com.google.common.util.concurrent.AsyncCallable;

/** Work that returns a future, as a Request runs it (Guava AsyncCallable). */
public interface Permit extends AsyncCallable {
}
