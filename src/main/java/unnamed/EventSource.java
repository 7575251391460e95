package unnamed;

/**
 * Source of connection events: dispatcher is told each outcome.
 */
public final class EventSource {
    public final ConnectionListener dispatcher;

    public EventSource(ConnectionListener dispatcher) {
        this.dispatcher = dispatcher;
    }
}
