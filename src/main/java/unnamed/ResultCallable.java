package unnamed;

import java.util.concurrent.Callable;

/** Combine step of a future that only waits for its inputs: its result is null. */
public final class ResultCallable implements Callable<Object> {

    @Override
    public final Object call() {
        return null;
    }
}
