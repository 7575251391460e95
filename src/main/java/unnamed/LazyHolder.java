package unnamed;

/**
 * Kotlin lazy under another name: the initializer runs once, on the first a() or get(),
 * and every later call returns the same value. The work is SynchronizedLazy's.
 */
public final class LazyHolder {
    public final SynchronizedLazy lazy;

    public LazyHolder(Task initializer) {
        this.lazy = new SynchronizedLazy(initializer);
    }

    public final Object a() {
        return this.lazy.getValue();
    }

    public final Object get() {
        return this.lazy.getValue();
    }
}
