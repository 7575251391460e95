package unnamed;

import java.util.concurrent.Executor;

/** Obfuscated name of {@link ExecutorWrapper}. */
public final class rp extends ExecutorWrapper {
    public rp(Executor delegate) {
        super(delegate);
    }
}
