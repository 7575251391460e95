// Stands in for Microsoft's sign-in at login.microsoftonline.com: the device-code flow (devicecode, token, and the verification page where the person enters the user code) and the refresh of the tokens it issued.
package unnamed;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues device codes; a code answers authorization_pending until the person enters its user code
 * at the verification address (enter) and either signs in, which grants access and refresh tokens
 * for the account entered, or declines, which answers authorization_declined. A code answers
 * expired_token after 900 s; codes and refresh tokens it never issued answer invalid_grant.
 * Access tokens last an hour.
 */
public final class MicrosoftLoginServer {
    public static final SecureRandom random = new SecureRandom();

    /** Device code to {clientId, userCode, expiresAt} and, once the person answered, account or declined. */
    public final Map<String, JSONObject> deviceCodes = new HashMap<>();
    /** Access token to {account, expiresAt (ms)}. */
    public final Map<String, JSONObject> accessTokens = new HashMap<>();
    /** Refresh token to {clientId, account}. */
    public final Map<String, JSONObject> refreshTokens = new HashMap<>();

    public static String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    public static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The account of an access token it issued that has not expired, or null. */
    public String account(String accessToken) {
        JSONObject token = accessToken != null ? accessTokens.get(accessToken) : null;
        return token != null && System.currentTimeMillis() < token.optLong("expiresAt") ? token.optString("account") : null;
    }

    /**
     * The person enters userCode at the verification address, then signs in as account, or declines
     * when account is null. False when no unexpired sign-in has that code (Microsoft refuses it and
     * every sign-in stays pending).
     */
    public boolean enter(String userCode, String account) throws JSONException {
        synchronized (ServerStandIns.class) {
            for (JSONObject code : deviceCodes.values()) {
                if (code.getString("userCode").equals(userCode) && System.currentTimeMillis() < code.getLong("expiresAt")) {
                    if (account != null) {
                        code.put("account", account);
                    } else {
                        code.put("declined", true);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    public void answer(ServerStandIns.Exchange exchange) throws Exception {
        String[] path = exchange.path.split("/");
        if (!exchange.method.equals("POST") || path.length != 5 || !path[2].equals("oauth2") || !path[3].equals("v2.0")) {
            exchange.error(404, "not_found");
            return;
        }
        Map<String, String> form = form(exchange.body);
        String clientId = form.get("client_id");
        long now = System.currentTimeMillis();
        if (path[4].equals("devicecode")) {
            if (clientId == null || clientId.isEmpty()) {
                exchange.error(400, "invalid_request");
                return;
            }
            String deviceCode = randomHex(24);
            String userCode = randomHex(4).toUpperCase();
            deviceCodes.put(deviceCode, new JSONObject().put("clientId", clientId).put("userCode", userCode)
                    .put("expiresAt", now + 900000L));
            exchange.json(200, new JSONObject().put("device_code", deviceCode).put("user_code", userCode)
                    .put("verification_uri", "https://microsoft.com/devicelogin").put("interval", 5).put("expires_in", 900));
        } else if (path[4].equals("token")) {
            String grantType = form.get("grant_type");
            if ("urn:ietf:params:oauth:grant-type:device_code".equals(grantType)) {
                JSONObject code = deviceCodes.get(form.get("device_code"));
                if (code == null || !code.getString("clientId").equals(clientId)) {
                    exchange.error(400, "invalid_grant");
                } else if (now >= code.getLong("expiresAt")) {
                    deviceCodes.remove(form.get("device_code"));
                    exchange.error(400, "expired_token");
                } else if (code.has("declined")) {
                    deviceCodes.remove(form.get("device_code"));
                    exchange.error(400, "authorization_declined");
                } else if (!code.has("account")) {
                    exchange.error(400, "authorization_pending");
                } else {
                    deviceCodes.remove(form.get("device_code"));
                    grant(exchange, clientId, code.getString("account"), now);
                }
            } else if ("refresh_token".equals(grantType)) {
                String refreshToken = form.get("refresh_token");
                JSONObject refresh = refreshToken != null ? refreshTokens.get(refreshToken) : null;
                if (refresh == null || !refresh.getString("clientId").equals(clientId)) {
                    exchange.error(400, "invalid_grant");
                } else {
                    refreshTokens.remove(refreshToken);
                    grant(exchange, clientId, refresh.getString("account"), now);
                }
            } else {
                exchange.error(400, "unsupported_grant_type");
            }
        } else {
            exchange.error(404, "not_found");
        }
    }

    /** Issues a new access token and refresh token for account to clientId. */
    public void grant(ServerStandIns.Exchange exchange, String clientId, String account, long now) throws Exception {
        String accessToken = randomHex(32);
        String refreshToken = randomHex(32);
        accessTokens.put(accessToken, new JSONObject().put("account", account).put("expiresAt", now + 3600000L));
        refreshTokens.put(refreshToken, new JSONObject().put("clientId", clientId).put("account", account));
        exchange.json(200, new JSONObject().put("access_token", accessToken)
                .put("refresh_token", refreshToken).put("expires_in", 3600));
    }
}
