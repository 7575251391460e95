package unnamed;

/** Holds the process's flag factory group; get (or supplier.value) gives it. */
public final class MeasurementConfigHolder {
    public static final MeasurementConfigHolder instance = new MeasurementConfigHolder();
    public final LazyValue supplier = new LazyValue(MeasurementConfig.factory);

    public Object get() {
        return this.supplier.get();
    }
}
