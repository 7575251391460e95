package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status code and body text of one HttpRequests call. Any status is returned; callers check it.
 */
public class HttpResponse {
    public final int statusCode;
    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public final int statusCode() {
        return statusCode;
    }

    /** Parses the body as a JSON object; a body that is not one throws JSONException. */
    public final JSONObject json() throws JSONException {
        return new JSONObject(body);
    }
}
