package unnamed;

/**
 * Owner of a credential flow whose failures are delivered through callback; callback is set
 * before the flow starts and CallbackTask fails when it is still null.
 */
public class CallbackOwner {
    public ResultCallback callback;
}
