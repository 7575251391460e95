package unnamed;

/** Holds the one ToggleFlags group of the process; get (or supplier.value) gives it. */
public final class ToggleFlagsHolder {
    public static final ToggleFlagsHolder instance = new ToggleFlagsHolder();
    public final LazyValue supplier = new LazyValue(new ToggleFlags());

    public Object get() {
        return this.supplier.get();
    }
}
