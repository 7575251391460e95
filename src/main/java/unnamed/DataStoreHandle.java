package unnamed;

/**
 * A data store as its users hold it. Kind 11 passes every call to the wrapped store; DEFAULT
 * (kind 0) holds none and refuses calls.
 */
public final class DataStoreHandle implements Resolver {
    public static final DataStoreHandle DEFAULT = new DataStoreHandle(0, null);
    public final int kind;
    public final Object target;

    public DataStoreHandle(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Resolver store() {
        if (this.kind != 11 || this.target == null) {
            throw new IllegalStateException("This data store handle holds no store.");
        }
        return (Resolver) this.target;
    }

    @Override
    public final Object resolve(Function2 transform, Continuation continuation) {
        return store().resolve(transform, continuation);
    }

    @Override
    public final Config getConfig() {
        return store().getConfig();
    }
}
