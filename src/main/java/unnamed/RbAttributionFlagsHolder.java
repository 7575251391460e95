package unnamed;

/** Holds the one RbAttributionFlags group of the process; get (or supplier.value) gives it. */
public final class RbAttributionFlagsHolder {
    public static final RbAttributionFlagsHolder instance = new RbAttributionFlagsHolder();
    public final LazyValue supplier = new LazyValue(new RbAttributionFlags());

    public Object get() {
        return this.supplier.get();
    }
}
