// Stands in for the CRM cloud API under https://updates.example/api/v1/ (session, team customer handoff, team calendar invitations), answering from stubs/servers/cloud.json.
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud API answers only GETs with the Bearer token of a user in cloud.json (401 otherwise);
 * team paths also need the user to be a member of the team (403 otherwise).
 */
public final class CloudApiServer {
    public final JSONObject data;

    public CloudApiServer() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/servers/cloud.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/servers/cloud.json could not be read", e);
        }
    }

    /** The user whose token this is, or null. */
    public JSONObject userOf(String token) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("token").equals(token)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    public static JSONObject find(JSONArray list, String id) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    public void answer(ServerStandIns.Exchange exchange) throws JSONException {
        String[] path = exchange.path.split("/");
        if (!exchange.path.startsWith("/api/v1/")) {
            exchange.error(404, "not_found");
            return;
        }
        if (!exchange.method.equals("GET")) {
            exchange.error(405, "method_not_allowed");
            return;
        }
        JSONObject user = userOf(exchange.bearer());
        if (user == null) {
            exchange.error(401, "unauthorized");
            return;
        }
        String userId = user.getString("id");
        if (exchange.path.equals("/api/v1/auth/session")) {
            exchange.json(200, new JSONObject().put("user", new JSONObject().put("id", userId).put("name", user.getString("name"))));
            return;
        }
        // /api/v1/teams/{team}/...
        JSONObject team = path.length > 5 && path[3].equals("teams") ? find(data.getJSONArray("teams"), path[4]) : null;
        if (team == null) {
            exchange.error(404, "not_found");
            return;
        }
        JSONArray members = team.getJSONArray("members");
        boolean member = false;
        for (int i = 0; i < members.length(); i++) {
            member |= members.getString(i).equals(userId);
        }
        if (!member) {
            exchange.error(403, "forbidden");
            return;
        }
        if (path.length == 8 && path[5].equals("clients") && path[7].equals("handoff")) {
            JSONObject client = find(team.getJSONArray("clients"), path[6]);
            if (client == null) {
                exchange.error(404, "not_found");
                return;
            }
            JSONArray recent = new JSONArray();
            JSONArray names = client.getJSONArray("recent");
            for (int i = 0; i < names.length(); i++) {
                recent.put(new JSONObject().put("representative", names.getString(i)));
            }
            exchange.json(200, new JSONObject().put("userId", userId).put("teamId", team.getString("id"))
                    .put("client", new JSONObject().put("id", client.getString("id"))
                            .put("representative", client.getString("representative")).put("version", client.getInt("version")))
                    .put("recent", recent));
        } else if (path.length == 7 && path[5].equals("calendar") && path[6].equals("invitations")) {
            // Newest first: the latest start leads.
            List<JSONObject> invitations = new ArrayList<>();
            JSONArray stored = team.getJSONArray("invitations");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject invitation = stored.getJSONObject(i);
                invitations.add(new JSONObject().put("id", invitation.getString("id")).put("title", invitation.getString("title"))
                        .put("startsAt", invitation.getString("startsAt")));
            }
            invitations.sort((a, b) -> b.optString("startsAt").compareTo(a.optString("startsAt")));
            exchange.json(200, new JSONObject().put("invitations", new JSONArray(invitations)));
        } else {
            exchange.error(404, "not_found");
        }
    }
}
