package unnamed;

/** Holds the source it was made from; null when made without one. */
public class BaseHolder {
    public final HolderSource source;

    public BaseHolder() {
        this.source = null;
    }

    public BaseHolder(HolderSource source) {
        this.source = source;
    }
}
