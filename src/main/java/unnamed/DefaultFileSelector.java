package unnamed;

/**
 * The names to keep during cleanup, taken from a lazy value shared by the photo (kind 0) and
 * audio (kind 1) cleanups, so the saved media are read at most once for both.
 */
public final class DefaultFileSelector implements Task, CleanupCallback {
    public final SynchronizedLazy names;
    public final int kind;

    public DefaultFileSelector(SynchronizedLazy names, int kind) {
        this.names = names;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        return names.getValue();
    }
}
