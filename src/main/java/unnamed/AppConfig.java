package unnamed;

/** Facts about the app process; isMainProcess stays null until ConfigLogTask first works it out. */
public final class AppConfig {
    public final AppMeasurementRuntime container;
    public volatile Boolean isMainProcess;

    public AppConfig(AppMeasurementRuntime container) {
        this.container = container;
    }
}
