// Stands in for the WhatsApp Cloud API at graph.facebook.com: /{version}/{phoneId}/messages and /media for the business in stubs/servers/whatsapp.json.
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The business's access token is the one Meta issued to it in whatsapp.json (401 for any other);
 * requests must name its phone number id, and a template must be one of its approved templates
 * (400 otherwise). An uploaded medium is kept under a new id; a sent template message is taken
 * apart, kept in sent and printed as one line.
 */
public final class WhatsAppServer {
    public final JSONObject business;
    /** Ids of the uploaded media. */
    public final List<String> media = new ArrayList<>();
    /** The messages sent: {id, to, template, language, text, header}. */
    public final List<JSONObject> sent = new ArrayList<>();

    public WhatsAppServer() {
        try {
            business = new JSONObject(new String(Files.readAllBytes(new File("stubs/servers/whatsapp.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/servers/whatsapp.json could not be read", e);
        }
    }

    public void answer(ServerStandIns.Exchange exchange) throws Exception {
        if (!business.getString("accessToken").equals(exchange.bearer())) {
            exchange.error(401, "OAuthException");
            return;
        }
        String[] path = exchange.path.split("/");
        if (!exchange.method.equals("POST") || path.length != 4) {
            exchange.error(404, "not_found");
        } else if (!path[2].equals(business.getString("phoneNumberId"))) {
            exchange.error(400, "unknown_phone_number_id");
        } else if (path[3].equals("media")) {
            String id = MicrosoftLoginServer.randomHex(8);
            media.add(id);
            exchange.json(200, new JSONObject().put("id", id));
        } else if (path[3].equals("messages")) {
            JSONObject body = new JSONObject(new String(exchange.body, StandardCharsets.UTF_8));
            JSONObject template = body.getJSONObject("template");
            String language = template.getJSONObject("language").getString("code");
            boolean approved = false;
            JSONArray templates = business.getJSONArray("templates");
            for (int i = 0; i < templates.length(); i++) {
                approved |= templates.getJSONObject(i).getString("name").equals(template.getString("name"))
                        && templates.getJSONObject(i).getString("language").equals(language);
            }
            if (!approved) {
                exchange.error(400, "template_not_approved");
                return;
            }
            JSONObject message = new JSONObject().put("id", "wamid." + MicrosoftLoginServer.randomHex(12)).put("to", body.getString("to"))
                    .put("template", template.getString("name")).put("language", language);
            JSONArray components = template.getJSONArray("components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject parameter = components.getJSONObject(i).getJSONArray("parameters").getJSONObject(0);
                if (components.getJSONObject(i).getString("type").equals("body")) {
                    message.put("text", parameter.getString("text"));
                } else {
                    String headerId = parameter.getJSONObject(parameter.getString("type")).getString("id");
                    if (!media.contains(headerId)) {
                        exchange.error(400, "unknown_media_id");
                        return;
                    }
                    message.put("header", headerId);
                }
            }
            sent.add(message);
            System.out.println("graph.facebook.com messages: to " + message.getString("to") + ", template " + message.getString("template")
                    + " (" + language + "), text \"" + message.optString("text") + "\"" + (message.has("header") ? ", header media " + message.getString("header") : ""));
            exchange.json(200, new JSONObject().put("messages", new JSONArray().put(new JSONObject().put("id", message.getString("id")))));
        } else {
            exchange.error(404, "not_found");
        }
    }
}
