package unnamed;

/** Holds the future that the next steps chain onto. */
public final class FutureHolder {
    public final ChainableFuture delegate;

    public FutureHolder(ChainableFuture delegate) {
        this.delegate = delegate;
    }
}
