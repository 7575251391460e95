package unnamed;

/**
 * The state of a job that has not completed (Incomplete). isActive is false while the job is new
 * or cancelling; getResult is its list of handlers and children, or null when it has none.
 */
public interface State extends Payload {
    boolean isActive();

    HandlerList getResult();
}
