package unnamed;

import java.util.concurrent.Executor;

/** Obfuscated name of {@link ExecutorWrapper}. */
public final class WrappedExecutor extends ExecutorWrapper {
    public WrappedExecutor(Executor delegate) {
        super(delegate);
    }
}
