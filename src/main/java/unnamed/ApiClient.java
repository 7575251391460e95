package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the CRM cloud API for one verified team scope (kind 4: JSON GET). The API lives under
 * https://updates.example/api/v1/, the server that BetaUpdateManager also sends the cloud token
 * to. Each request carries the stored session's access token, which must still be the token the
 * scope was built from; without a session or with another token, no request is made.
 */
public final class ApiClient {
    /** Root of the cloud API; paths are relative to it. */
    private static final String BASE_URL = "https://updates.example/api/v1/";
    /** Largest response body read, 1 MiB. */
    private static final int MAX_BODY = 1048576;

    public final int kind;
    public final ClientAccessScope scope;

    public ApiClient(int kind, ClientAccessScope scope) {
        this.kind = kind;
        this.scope = scope;
    }

    /**
     * GETs path (relative to BASE_URL) and returns the JSON object of a 200 answer; null for
     * any other status, a body over 1 MiB, a network failure or a changed session. Redirects are
     * not followed.
     */
    public Object get(String path) {
        Context context = ChannelUtils.appContext;
        if (context == null) {
            return null;
        }
        HttpsURLConnection connection = null;
        try {
            String stored = CredentialStore.instance.getCredential(context, "cloud.session");
            if (stored == null) {
                return null;
            }
            JSONObject session = new JSONObject(stored);
            String token = session.optString("accessToken");
            if (!token.equals(scope.token)) {
                return null;
            }
            connection = (HttpsURLConnection) new URL(BASE_URL + path).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    body.write(buffer, 0, read);
                    if (body.size() > MAX_BODY) {
                        return null;
                    }
                }
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
