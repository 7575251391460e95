package unnamed;

/** Holds the one SwitchFlags group of the process; get (or supplier.value) gives it. */
public final class SwitchFlagsHolder {
    public static final SwitchFlagsHolder instance = new SwitchFlagsHolder();
    public final LazyValue supplier = new LazyValue(new SwitchFlags());

    public Object get() {
        return this.supplier.get();
    }
}
