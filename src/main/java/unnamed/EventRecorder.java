package unnamed;

/** Records events that the app logs by name alone into the runtime's tracker. */
public final class EventRecorder extends BaseLogHandler {
    public EventRecorder(AppMeasurementRuntime owner) {
        super(owner);
    }

    public void logLegacyEvent(String name) {
        this.owner.tracker.recordEvent(System.currentTimeMillis(), null, "app", name);
    }
}
