// Stands in for the Gmail API at gmail.googleapis.com: /gmail/v1/users/me/messages/send with tokens that the device's Google account authenticator handed out.
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A token is accepted when AccountManager holds it as the gmail.send token of a Google account on
 * the device (401 otherwise). The raw MIME message is taken apart (From, To, the subject's encoded
 * words, the text part, the attachments), kept in sent and printed as one line; the answer is its new id.
 */
public final class GmailServer {
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?UTF-8\\?B\\?([A-Za-z0-9+/=]*)\\?=");
    private static final Pattern FILE_NAME = Pattern.compile("filename\\*=UTF-8''(\\S+)");

    public final Context context;
    /** The messages sent: {id, from, to, subject, text, attachments: [{name, contentBytes}]}. */
    public final List<JSONObject> sent = new ArrayList<>();

    public GmailServer(Context context) {
        this.context = context;
    }

    /** The Google account on the device whose gmail.send token this is, or null. */
    public String accountOf(String token) {
        AccountManager accounts = AccountManager.get(context);
        for (Account account : accounts.getAccountsByType("com.google")) {
            if (token != null && token.equals(accounts.peekAuthToken(account, SCOPE))) {
                return account.name;
            }
        }
        return null;
    }

    public void answer(ServerStandIns.Exchange exchange) throws Exception {
        String account = accountOf(exchange.bearer());
        if (account == null) {
            exchange.error(401, "UNAUTHENTICATED");
            return;
        }
        if (!exchange.method.equals("POST") || !exchange.path.equals("/gmail/v1/users/me/messages/send")) {
            exchange.error(404, "not_found");
            return;
        }
        String raw = new JSONObject(new String(exchange.body, StandardCharsets.UTF_8)).getString("raw");
        String mime = new String(Base64.decode(raw, Base64.URL_SAFE), StandardCharsets.UTF_8);
        // Headers end at the first empty line; folded lines continue the header before them.
        String[] parts = mime.split("\r\n\r\n", 2);
        String headers = parts[0].replace("\r\n ", " ");
        JSONObject message = new JSONObject().put("id", MicrosoftLoginServer.randomHex(8)).put("account", account)
                .put("from", header(headers, "From")).put("to", header(headers, "To"));
        Matcher words = ENCODED_WORD.matcher(header(headers, "Subject"));
        StringBuilder subject = new StringBuilder();
        while (words.find()) {
            subject.append(new String(Base64.decode(words.group(1), Base64.DEFAULT), StandardCharsets.UTF_8));
        }
        message.put("subject", subject.toString());
        // Each part between boundaries is base64 lines; the first is the text, a part named by
        // filename*=UTF-8'' is an attachment.
        String boundary = header(headers, "Content-Type").replaceAll(".*boundary=\"([^\"]*)\".*", "$1");
        JSONArray attachments = new JSONArray();
        for (String part : (parts.length > 1 ? parts[1] : "").split("--" + Pattern.quote(boundary))) {
            String[] section = part.split("\r\n\r\n", 2);
            if (section.length < 2) continue;
            byte[] content = Base64.decode(section[1], Base64.DEFAULT);
            Matcher name = FILE_NAME.matcher(section[0]);
            if (name.find()) {
                attachments.put(new JSONObject().put("name", URLDecoder.decode(name.group(1).replace("+", "%2B"), "UTF-8"))
                        .put("contentBytes", Base64.encodeToString(content, Base64.NO_WRAP)));
            } else if (!message.has("text")) {
                message.put("text", new String(content, StandardCharsets.UTF_8));
            }
        }
        message.put("attachments", attachments);
        sent.add(message);
        System.out.println("gmail.googleapis.com messages/send: from " + message.getString("from") + " to " + message.getString("to")
                + ", subject \"" + message.getString("subject") + "\", " + attachments.length() + " attachment(s)");
        exchange.json(200, new JSONObject().put("id", message.getString("id")));
    }

    /** The value of a header line "name: value", or "". */
    public static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (line.startsWith(name + ": ")) {
                return line.substring(name.length() + 2);
            }
        }
        return "";
    }
}
