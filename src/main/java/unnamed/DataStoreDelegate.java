package unnamed;

/**
 * Creates a named preferences store at most once: instance is set under lock on first use.
 */
public final class DataStoreDelegate {
    public final String name;
    public final FunctionWrapper corruptionHandler;
    public final HolderCallback produceMigrations;
    public final ScopeImpl scope;
    public final Object lock = new Object();
    public volatile DataStoreHandle instance;

    public DataStoreDelegate(String name, FunctionWrapper corruptionHandler, HolderCallback produceMigrations, ScopeImpl scope) {
        this.name = name;
        this.corruptionHandler = corruptionHandler;
        this.produceMigrations = produceMigrations;
        this.scope = scope;
    }
}
