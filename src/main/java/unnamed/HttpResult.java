package unnamed;

/**
 * The same response under the name WebRequests returns; code is the status code.
 */
public final class HttpResult extends HttpResponse {
    public final int code;

    public HttpResult(HttpResponse response) {
        super(response.statusCode, response.body);
        this.code = response.statusCode;
    }
}
