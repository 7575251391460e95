package unnamed;

/** A {@link LazyValue} built by its provider on first use (the heartbeat storage of UserUnlockFetcher). */
public final class ValueStore extends LazyValue {
    public ValueStore(LazyProvider provider) {
        super(provider);
    }
}
