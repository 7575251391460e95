package unnamed;

import java.util.concurrent.Executor;

/** The serial executor of a proto file store; all its behaviour is SerialExecutor's. */
public final class OrderedExecutor extends SerialExecutor {
    public OrderedExecutor(Executor executor) {
        super(executor);
    }
}
