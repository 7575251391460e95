package unnamed;

import java.io.IOException;
import java.util.Map;

/**
 * The Microsoft sign-in calls of WebBridgeTask. Both go through HttpRequests, so only HTTPS to
 * its allowlisted hosts is possible.
 */
public final class WebRequests {
    private WebRequests() {
    }

    /** POSTs params form-encoded. */
    public static HttpResult postForm(String url, Map params, DefaultOptions cancellationSignal) throws IOException {
        return new HttpResult(HttpRequests.postForm(url, params, cancellationSignal));
    }

    /** A JSON request; mask drops the body (bit 8) and the signal (bit 32) as in sendJson. */
    public static HttpResult request(String url, String method, String accessToken, byte[] body, DefaultOptions cancellationSignal, int mask) throws IOException {
        return new HttpResult(HttpRequests.sendJson(url, method, accessToken, body, cancellationSignal, mask));
    }
}
