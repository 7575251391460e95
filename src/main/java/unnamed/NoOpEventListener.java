package unnamed;

/**
 * Event listener that drops every event (EventListener.DEFAULT); kind is the variant number.
 */
public final class NoOpEventListener implements EventListener {
    public final int kind;

    public NoOpEventListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onEvent(String event, String data) {
        // Dropped on purpose: the default listener records nothing.
    }
}
