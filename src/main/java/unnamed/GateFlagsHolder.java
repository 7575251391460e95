package unnamed;

/** Holds the one GateFlags group of the process; get (or supplier.value) gives it. */
public final class GateFlagsHolder {
    public static final GateFlagsHolder instance = new GateFlagsHolder();
    public final LazyValue supplier = new LazyValue(new GateFlags());

    public Object get() {
        return this.supplier.get();
    }
}
