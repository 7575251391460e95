package unnamed;

/**
 * Base of the measurement components: each belongs to one runtime (owner), which marks it
 * initialized once it has built all its components.
 */
public class BaseLogHandler {
    public final AppMeasurementRuntime owner;
    public volatile boolean initialized;

    public BaseLogHandler(AppMeasurementRuntime owner) {
        this.owner = owner;
    }

    public final void ensureInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /** Component work runs on the runtime's worker thread (its TaskQueue); anywhere else this throws. */
    public final void validate() {
        if (!this.owner.taskQueue.isWorkerThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
