package unnamed;

/** One screen as screen-view reporting sees it: its name, its class and an id for this showing. */
public final class ScreenCallback {
    public final String screenName;
    public final String screenClass;
    public final long screenId;

    public ScreenCallback(String screenName, String screenClass, long screenId) {
        this.screenName = screenName;
        this.screenClass = screenClass;
        this.screenId = screenId;
    }
}
