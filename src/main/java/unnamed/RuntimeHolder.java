package unnamed;

/** Target of TaskRunnable's default kind, which sets the upload delay of runtime. */
public final class RuntimeHolder {
    public final AppMeasurementRuntime runtime;

    public RuntimeHolder(AppMeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
