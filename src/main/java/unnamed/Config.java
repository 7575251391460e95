package unnamed;

/**
 * The data of a preferences store: get() reads the current preferences.
 */
public final class Config {
    public final StoreImpl store;

    public Config(StoreImpl store) {
        this.store = store;
    }

    public final Object get() {
        return this.store.current();
    }
}
