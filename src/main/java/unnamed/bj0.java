package unnamed;

/**
 * Kotlin lazy under its obfuscated name: the initializer runs once, on the first a() or get(),
 * and every later call returns the same value. The work is SynchronizedLazy's.
 */
public final class bj0 {
    public final SynchronizedLazy lazy;

    public bj0(Task initializer) {
        this.lazy = new SynchronizedLazy(initializer);
    }

    public final Object a() {
        return this.lazy.getValue();
    }

    public final Object get() {
        return this.lazy.getValue();
    }
}
