package unnamed;

/** Session bookkeeping of the runtime: whether the app is in the background, and the engagement state. */
public final class SessionHelper extends BaseLogHandler {
    public volatile boolean background;
    public final SessionState state;

    public SessionHelper(AppMeasurementRuntime owner) {
        super(owner);
        this.state = new SessionState(owner.tracker);
    }
}
