package unnamed;

import java.util.List;
import java.util.concurrent.Executor;

/** Input of a combined future: items holds one step per input future; steps run on executor. */
public final class FutureSource {
    public final List items;
    public final Executor executor;

    public FutureSource(List items, Executor executor) {
        this.items = items;
        this.executor = executor;
    }
}
