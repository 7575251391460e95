package unnamed;

/**
 * The shared dispatchers (Dispatchers): DEFAULT runs CPU-bound work on DefaultDispatcher's pool.
 */
public final class CoroutineDispatchers {
    public static final DispatcherBase DEFAULT = DefaultDispatcher.INSTANCE;

    private CoroutineDispatchers() {
    }
}
