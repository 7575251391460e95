package unnamed;

/** Holds the one NumericFlags group of the process; get (or supplier.value) gives it. */
public final class NumericFlagsHolder {
    public static final NumericFlagsHolder instance = new NumericFlagsHolder();
    public final LazyValue supplier = new LazyValue(new NumericFlags());

    public Object get() {
        return this.supplier.get();
    }
}
