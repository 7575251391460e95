package unnamed;

/**
 * Describes one API call: the features the service must offer, whether a failure with a
 * resolution is resolved by the caller itself (autoResolve), and the remote call (transform) that
 * sends the request. build gives the finished description.
 */
public final class RequestBuilder {
    public Feature[] features;
    public boolean autoResolve = true;
    public RemoteCall transform;

    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    /** The call description; a call without transform is refused with IllegalArgumentException. */
    public final RequestBuilder build() {
        if (this.transform == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        return this;
    }
}
