package unnamed;

/**
 * The connection an API call runs on: request is the API client the call is made on.
 */
public final class ApiCallContext {
    public final Object request;

    public ApiCallContext(Object request) {
        this.request = request;
    }
}
