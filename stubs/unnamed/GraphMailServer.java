// Stands in for Microsoft Graph at graph.microsoft.com: /v1.0/me and /v1.0/me/sendMail for the account signed in at MicrosoftLoginServer.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers only access tokens that the sign-in stand-in issued and that have not expired (401
 * otherwise), as the account they were issued for. A sent mail is taken apart, kept in sent and
 * printed as one line.
 */
public final class GraphMailServer {
    public final MicrosoftLoginServer login;
    /** The mails sent: {to, subject, text, attachments}. */
    public final List<JSONObject> sent = new ArrayList<>();

    public GraphMailServer(MicrosoftLoginServer login) {
        this.login = login;
    }

    public void answer(ServerStandIns.Exchange exchange) throws Exception {
        String account = login.account(exchange.bearer());
        if (account == null) {
            exchange.error(401, "InvalidAuthenticationToken");
        } else if (exchange.method.equals("GET") && exchange.path.equals("/v1.0/me")) {
            exchange.json(200, new JSONObject().put("mail", account).put("userPrincipalName", account));
        } else if (exchange.method.equals("POST") && exchange.path.equals("/v1.0/me/sendMail")) {
            JSONObject message = new JSONObject(new String(exchange.body, StandardCharsets.UTF_8)).getJSONObject("message");
            JSONArray recipients = message.getJSONArray("toRecipients");
            List<String> to = new ArrayList<>();
            for (int i = 0; i < recipients.length(); i++) {
                to.add(recipients.getJSONObject(i).getJSONObject("emailAddress").getString("address"));
            }
            JSONArray attachments = message.optJSONArray("attachments");
            JSONObject mail = new JSONObject().put("from", account).put("to", String.join(", ", to))
                    .put("subject", message.getString("subject")).put("text", message.getJSONObject("body").getString("content"))
                    .put("attachments", attachments != null ? attachments.length() : 0);
            sent.add(mail);
            System.out.println("graph.microsoft.com sendMail: from " + mail.getString("from") + " to " + mail.getString("to")
                    + ", subject \"" + mail.getString("subject") + "\", " + mail.getInt("attachments") + " attachment(s)");
            exchange.answer(202, "text/plain", new byte[0]);
        } else {
            exchange.error(404, "not_found");
        }
    }
}
