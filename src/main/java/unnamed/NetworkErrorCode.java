package unnamed;

/**
 * DOM error "androidx.credentials.TYPE_NETWORK_ERROR": a network error occurred.
 */
public final class NetworkErrorCode extends DomError {
    public NetworkErrorCode() {
        super("androidx.credentials.TYPE_NETWORK_ERROR");
    }
}
