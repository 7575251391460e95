/*
 * Keeps an encrypted list of outgoing message attempts and moves each one through its statuses.
 * Approval stores a "queued" record holding a snapshot of the follow-up and the SHA-256
 * fingerprint of that snapshot. An exact alarm or processQueue then hands the record to
 * executeQueuedSend, which checks the snapshot again, claims the record in activeSendIds and marks
 * it "sending"; recordSendResult or stopProviderSends later settles it. The outbox reads and
 * writes of the instance methods run while holding the lock of the one shared instance: each loads
 * the whole list, changes records in place and saves the whole list. Static helpers build provider
 * request bodies (Graph JSON, raw MIME, WhatsApp template and upload) and check addresses, file
 * names and MIME types. Notifications report status changes and carry the workspace id, so
 * removing a workspace can clear them.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import com.belnolia.belnolia_crm.DeliveryReceiver;
import com.belnolia.belnolia_crm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.SlidingWindowKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeliveryOutbox {
    /**
     * Single shared instance. Its monitor is the lock that serializes the load, change and save
     * sequences of the instance methods.
     */
    public static final DeliveryOutbox instance = new DeliveryOutbox();
    /** The same outbox under the name AssistantBridge uses. */
    public static final DeliveryOutbox INSTANCE = instance;

    /**
     * Name of the encrypted file that holds the whole outbox as one JSON array. loadOutbox and
     * saveOutbox always read or write all of it.
     */
    private static final String OUTBOX_FILE = "delivery-outbox.bin";
    /**
     * Upper bound on stored records. approveDelivery evicts finished records to stay under it, and
     * refuses a new approval when no stored record is sent, failed or cancelled.
     */
    private static final int MAX_OUTBOX_ENTRIES = 2000;
    /**
     * Ids of records claimed by executeQueuedSend in this process. It is a concurrent set, so add
     * works as an atomic claim. recoverInterruptedSends treats a "sending" record whose id is
     * absent as interrupted, and ensureNoActiveSend refuses resets while a matching id is present.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> activeSendIds = ConcurrentHashMap.newKeySet();
    /**
     * Statuses that block a second approval of the same follow-up content. Failed and cancelled
     * attempts are not in the set, so that content can be approved again.
     */
    public static final Set<String> activeStatuses = SetsKt.setOf(new String[]{"queued", "sending", "sent", "unknown"});

    /**
     * A null array gives an empty list. Every element must be an object; otherwise getJSONObject
     * throws JSONException and nothing is returned.
     */
    public static List<JSONObject> toObjectList(JSONArray value) throws JSONException {
        if (value == null) {
            return CollectionsKt.emptyList();
        }
        IntRange indices = RangesKt.until(0, value.length());
        ArrayList<JSONObject> objects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        IntIterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            objects.add(value.getJSONObject(iterator.nextInt()));
        }
        return objects;
    }

    /**
     * Reads and decrypts the outbox. A null read is treated as an empty array, so a first run
     * yields an empty list. Records come back as live JSONObjects; callers change them in place
     * and pass the same list to saveOutbox.
     */
    public static ArrayList<JSONObject> loadOutbox(Context context) throws IOException, NoSuchAlgorithmException, JSONException {
        String outboxText = LocalDataStore.instance.readEncrypted(context, OUTBOX_FILE);
        List<JSONObject> records = toObjectList(new JSONArray(outboxText == null ? "[]" : outboxText));
        ArrayList<JSONObject> loaded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));
        for (JSONObject outbox : records) {
            JSONObject snapshot = outbox.optJSONObject("snapshot");
            // Personal entries saved without a credential scope get one; the fingerprint is recomputed so they stay approved.
            if (snapshot != null && !snapshot.has("credentialScope")
                    && Intrinsics.areEqual(snapshot.optString("workspaceId", "personal"), "personal")
                    && Intrinsics.areEqual(outbox.optString("fingerprint"), fingerprint(snapshot))) {
                // The fingerprint check means only records whose snapshot still hashes to the
                // stored value are rewritten, so they keep matching after the two fields are
                // added. The change touches only the loaded objects and is stored when a caller
                // next saves this list.
                snapshot.put("workspaceId", "personal").put("credentialScope", "device|personal");
                outbox.put("fingerprint", fingerprint(snapshot));
            }
            loaded.add(outbox);
        }
        return new ArrayList<>(loaded);
    }

    public static void saveOutbox(Context context, ArrayList<JSONObject> outbox) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Replaces the stored file with the given list serialized as one JSON array. Nothing is
        // merged, so a list loaded before another writer saved would overwrite that writer's
        // changes. Mutating callers therefore load and save inside one synchronized section.
        LocalDataStore.instance.writeEncrypted(context, new JSONArray(outbox).toString(), OUTBOX_FILE);
    }

    public static void createDeliveryChannel(Context context) {
        // Called before each notification. Android allows creating a channel whose id already
        // exists and updates its name and description, so the localized texts follow the current
        // locale.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel("belnolia_delivery_v1", LocalizedText.localize(context, "Message delivery"), 3);
        channel.setDescription(LocalizedText.localize(context, "Approved automatic sends and delivery problems"));
        channel.setLockscreenVisibility(0);
        manager.createNotificationChannel(channel);
    }

    public static void showDeliveryNotification(Context context, JSONObject outbox) {
        try {
            createDeliveryChannel(context);
            // Only "sent" counts as accepted. Every other status, including unknown, failed and
            // cancelled, shows the record's error or a generic review hint.
            boolean accepted = Intrinsics.areEqual(outbox.optString("status"), "sent");
            String text = accepted ? LocalizedText.localize(context, "Your provider accepted the message. This does not confirm delivery.") : outbox.optString("error", LocalizedText.localize(context, "Open the Outbox to review this attempt."));
            Notification notification = new Notification.Builder(context, "belnolia_delivery_v1").setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle(LocalizedText.localize(context, accepted ? "Message accepted" : "Message needs attention")).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setVisibility(0).setAutoCancel(true).setContentIntent(FollowUpReminders.buildDefaultOpenIntent(context, outbox.optString("clientId"), outbox.optString("followUpId"), workspaceIdOf(outbox), 16)).build();
            // removeWorkspaceData reads this extra to find and cancel the record's notifications
            // when the workspace is removed.
            notification.extras.putString("crmWorkspaceId", workspaceIdOf(outbox));
            // The tag "delivery" plus the hash of the record id identify the notification, so a
            // later status for the same record replaces the earlier one instead of stacking.
            // Errors are swallowed, so a notification problem cannot interrupt the outbox change
            // that triggered it.
            context.getSystemService(NotificationManager.class).notify("delivery", outbox.getString("id").hashCode(), notification);
        } catch (Exception e) {
        }
    }

    public static boolean canScheduleExactAlarms2(Context context) {
        // Before API 31 exact alarms need no user grant, so the method returns true; from API 31
        // it returns the AlarmManager answer.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    public static void scheduleDelivery(Context context, JSONObject outbox) throws JSONException {
        if (!canScheduleExactAlarms2(context)) {
            throw new IllegalArgumentException("Enable Alarms & reminders in Android settings before approving an automatic send.");
        }
        // Fires at the later of dueAt and 1.5 s from now. A dueAt already two minutes past fires
        // in 1.5 s rather than instantly. Scheduling the same id again replaces the earlier alarm,
        // because buildAlarmIntent yields an equal PendingIntent.
        context.getSystemService(AlarmManager.class).setExactAndAllowWhileIdle(0, Math.max(System.currentTimeMillis() + 1500L, outbox.getLong("dueAt")), buildAlarmIntent(context, outbox.getString("id")));
    }

    public static void cancelAlarm(Context context, String id) {
        // Finds the alarm by rebuilding the same PendingIntent. Cancelling an id that has no alarm
        // does nothing.
        context.getSystemService(AlarmManager.class).cancel(buildAlarmIntent(context, id));
    }

    public static PendingIntent buildAlarmIntent(Context context, String id) {
        // All records share request code 0, so the per-record data URI, which holds the encoded
        // id, is what keeps their PendingIntents distinct. The id extra carries the same value in
        // plain form.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, DeliveryReceiver.class).setAction("com.belnolia.belnolia_crm.DELIVER").setData(Uri.parse("belnolia://delivery/" + Uri.encode(id))).putExtra("id", id), 201326592);
    }

    /** Serializes JSON with sorted object keys so equal content always gives the same text. */
    public static String canonicalJson(Object value) {
        // Example: {"b":1,"a":["x",null]} becomes {"a":["x",null],"b":1}. Numbers use their Java
        // toString, so a value stored as 1 and one stored as 1.0 give different text and different
        // fingerprints.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keysIterator = object.keys();
            return CollectionsKt.joinToString(CollectionsKt.sorted(SequencesKt.toList(SequencesKt.asSequence(keysIterator))), ",", "{", "}", -1, "...", key -> JSONObject.quote(key) + ":" + canonicalJson(object.opt(key)));
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            return CollectionsKt.joinToString(RangesKt.until(0, array.length()), ",", "[", "]", -1, "...", index -> canonicalJson(array.opt(index)));
        }
        // JSONObject.NULL and a Java null both print as null. Strings are quoted and escaped by
        // JSONObject.quote; booleans and numbers print through toString.
        return (value == null || value.equals(JSONObject.NULL)) ? "null" : value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }

    /**
     * Hashes the canonical form. Two snapshots with the same keys and values in any key order give
     * the same hex string, while any changed field, attachment hash or time changes it.
     * approveDelivery and checkApprovedSend compare these strings to detect edits made after
     * review.
     */
    public static String fingerprint(JSONObject outbox) throws IOException, NoSuchAlgorithmException {
        byte[] bytes = canonicalJson(outbox).getBytes(Charsets.UTF_8);
        return sha256Hex(bytes);
    }

    public static String sha256Hex(byte[] bytes) throws IOException, NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
        // Each byte is formatted as two lowercase hex digits, negative bytes included, so the
        // result has 64 characters.
        return ArraysKt.joinToString(hash, "", "", "", -1, "...", b -> String.format("%02x", b));
    }

    public static String validateEmail(String raw) {
        String value = StringsKt.trim(raw).toString();
        int length = value.length();
        if (3 <= length && length < 255) {
            Pattern patternCompile = Pattern.compile("[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+@[A-Za-z0-9](?:[A-Za-z0-9.-]*[A-Za-z0-9])?\\.[A-Za-z]{2,63}");
            if (patternCompile.matcher(value).matches()) {
                return value;
            }
        }
        throw new IllegalArgumentException("Save one valid client email address before sending.");
    }

    public static String workspaceIdOf(JSONObject outbox) {
        JSONObject snapshot = outbox.optJSONObject("snapshot");
        // A missing snapshot and a missing workspaceId both give "personal", the same default
        // loadOutbox assumes.
        String str = snapshot != null ? snapshot.optString("workspaceId", "personal") : null;
        return str == null ? "personal" : str;
    }

    public static void startGoogleAccountSetup(ChannelReplyResult result, MainActivity activity) {
        // Only one account setup may be pending. While either pending slot is set, a second
        // request fails with busy. The scope and the result are stored before the chooser starts,
        // so whatever handles the chooser's answer can reply to this caller.
        if (CloudAccountManager.pendingSetupPrimary != null || CloudAccountManager.pendingSetupSecondary != null) {
            result.error("busy", "Finish the existing Google sign-in first.", null);
            return;
        }
        CloudAccountManager.pendingSetupKey = CredentialStore.resolveScope(CredentialStore.instance, activity);
        CloudAccountManager.pendingSetupPrimary = result;
        try {
            // Only accounts of type com.google are offered.
            activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), 7310);
        } catch (Exception e) {
            // A launch failure clears both pending slots again; otherwise every later setup would
            // be refused as busy.
            CloudAccountManager.pendingSetupPrimary = null;
            CloudAccountManager.pendingSetupKey = null;
            result.error("gmail_setup", "Google account selection is unavailable. Install Google Play services and add your Google account, or prepare the email in Gmail.", null);
        }
    }

    /**
     * Builds a Microsoft Graph send-mail body: a plain-text body, one checked recipient, and a
     * custom header carrying the outbox id so the sent mail can be matched to its record.
     * saveToSentItems keeps a copy in the sender's Sent folder.
     */
    public static JSONObject buildGraphMessage(JSONObject binding, ArrayList<Pair<JSONObject, byte[]>> attachments, String outboxId) throws JSONException {
        JSONObject message = new JSONObject().put("subject", binding.getString("subject")).put("body", new JSONObject().put("contentType", "Text").put("content", binding.getString("message"))).put("toRecipients", new JSONArray().put(new JSONObject().put("emailAddress", new JSONObject().put("address", validateEmail(binding.getString("to")))))).put("internetMessageHeaders", new JSONArray().put(new JSONObject().put("name", "x-belnolia-outbox-id").put("value", outboxId)));
        // The attachments key is added only when there is at least one file. Names and MIME types
        // go through the same rules buildSendPayload applied to the snapshot; running them again
        // on those values leaves the values unchanged.
        if (!attachments.isEmpty()) {
            ArrayList<JSONObject> graphAttachments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(attachments, 10));
            for (Pair<JSONObject, byte[]> pair : attachments) {
                JSONObject attachment = pair.getFirst();
                byte[] bytes = pair.getSecond();
                graphAttachments.add(new JSONObject().put("@odata.type", "#microsoft.graph.fileAttachment").put("name", sanitizeFileName(attachment.getString("name"))).put("contentType", normalizeMimeType(attachment.getString("mime"))).put("contentBytes", Base64.encodeToString(bytes, 2)));
            }
            message.put("attachments", new JSONArray(graphAttachments));
        }
        return new JSONObject().put("message", message).put("saveToSentItems", true);
    }

    public static String sanitizeFileName(String raw) {
        // Replaces CR, LF, double quote, backslash, slash and other control characters with _,
        // keeps the first 150 characters, and turns a blank result into "attachment". Example:
        // report/"v2".pdf becomes report__v2_.pdf. Left in, these characters would break the
        // quoted filename headers that the upload and MIME builders write.
        Pattern patternCompile = Pattern.compile("[\\r\\n\\\"\\\\/\\x00-\\x1f]");
        String replaced = patternCompile.matcher(raw).replaceAll("_");
        String truncated = StringsKt.take(replaced, 150);
        if (StringsKt.isBlank(truncated)) {
            return "attachment";
        }
        return truncated;
    }

    public static String normalizeMimeType(String raw) {
        Pattern patternCompile = Pattern.compile("[a-zA-Z0-9.+-]+/[a-zA-Z0-9.+-]+");
        // Keeps only a bare type/subtype. Anything with parameters or spaces, such as "text/plain;
        // charset=UTF-8", and an empty string become application/octet-stream.
        return patternCompile.matcher(raw).matches() ? raw : "application/octet-stream";
    }

    public static byte[] buildMimeMessage(JSONObject binding, ArrayList<Pair<JSONObject, byte[]>> attachments, String fromAddress, String messageId) throws UnsupportedEncodingException, JSONException {
        // Produces a raw multipart/mixed email: headers, a base64 text part, then one base64 part
        // per attachment, all with CRLF line ends. The From address is only checked here and the
        // return value is unused, so an invalid sender throws before anything is built.
        validateEmail(fromAddress);
        // The boundary comes from the message id with hyphens removed, so each message gets its
        // own boundary string.
        String boundary = "sampleco_" + StringsKt.replace(messageId, "-", "", false);
        StringBuilder message = new StringBuilder("From: ").append(fromAddress).append("\r\nTo: ").append(validateEmail(binding.getString("to"))).append("\r\nSubject: ");
        // Splitting by code points keeps a surrogate pair, such as an emoji, inside one chunk, so
        // no encoded word ends on half a character.
        int[] codePoints = binding.getString("subject").codePoints().toArray();
        ArrayList<String> characters = new ArrayList<>(codePoints.length);
        for (int codePoint : codePoints) {
            characters.add(new String(Character.toChars(codePoint)));
        }
        // The subject is folded into chunks of ten code points, one encoded word per line.
        SlidingWindowKt.checkWindowSizeStep(10, 10);
        int size = characters.size();
        ArrayList<List<String>> chunks = new ArrayList<>(size / 10 + (size % 10 == 0 ? 0 : 1));
        // Example: a 23 code point subject gives chunks of 10, 10 and 3. They become three encoded
        // words joined by CRLF plus a space, which continues the Subject header. The start >= 0
        // test stops the loop if start ever wraps past Integer.MAX_VALUE.
        for (int start = 0; start >= 0 && start < size; start += 10) {
            int count = size - start;
            if (10 <= count) {
                count = 10;
            }
            ArrayList<String> chunk = new ArrayList<>(count);
            for (int offset = 0; offset < count; offset++) {
                chunk.add(characters.get(offset + start));
            }
            chunks.add(chunk);
        }
        // Each chunk becomes a MIME encoded word, =?UTF-8?B?...?=, holding the chunk's UTF-8 bytes
        // in base64.
        String wrappedHeader = CollectionsKt.joinToString(chunks, "\r\n ", "", "", -1, "...", chunk -> "=?UTF-8?B?" + Base64.encodeToString(String.join("", chunk).getBytes(Charsets.UTF_8), 2) + "?=");
        // The boundary is quoted in the Content-Type header and must match the delimiter lines
        // written below.
        message.append(wrappedHeader).append("\r\nMessage-ID: <").append(messageId).append("@sampleco.example>\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"");
        message.append(boundary).append("\"\r\n\r\n");
        message.append("--" + boundary + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n");
        byte[] bytes = binding.getString("message").getBytes(Charsets.UTF_8);
        message.append(encodeBase64Lines(bytes)).append("\r\n");
        for (Pair<JSONObject, byte[]> pair : attachments) {
            JSONObject attachment = pair.getFirst();
            byte[] bytes2 = pair.getSecond();
            message.append("--" + boundary + "\r\nContent-Type: ").append(normalizeMimeType(attachment.getString("mime"))).append("\r\nContent-Disposition: attachment; filename*=UTF-8''");
            // The name goes into a filename* parameter as UTF-8 percent-encoding. URLEncoder
            // writes a space as +, which is form encoding, so + is turned into %20. Example: "q1
            // plan.pdf" becomes q1%20plan.pdf.
            String encodedName = URLEncoder.encode(sanitizeFileName(attachment.getString("name")), "UTF-8");
            message.append(StringsKt.replace(encodedName, "+", "%20", false));
            message.append("\r\nContent-Transfer-Encoding: base64\r\n\r\n").append(encodeBase64Lines(bytes2)).append("\r\n");
        }
        // This is the closing delimiter, with two trailing hyphens; without it the last part would
        // be unterminated.
        message.append("--" + boundary + "--\r\n");
        return message.toString().getBytes(Charsets.UTF_8);
    }

    public static String encodeBase64Lines(byte[] bytes) {
        // Base64-encodes without line breaks, then cuts the text into 76-character lines joined by
        // CRLF. Example: 200 characters give lines of 76, 76 and 48. Empty input gives an empty
        // string.
        String base64Text = Base64.encodeToString(bytes, 2);
        // MIME body lines are limited to 76 characters.
        SlidingWindowKt.checkWindowSizeStep(76, 76);
        int length = base64Text.length();
        ArrayList<String> lines = new ArrayList<>(length / 76 + (length % 76 == 0 ? 0 : 1));
        int end;
        for (int start = 0; start >= 0 && start < length; start = end) {
            end = start + 76;
            // end is clamped to length, so the last line may be shorter than 76. The start >= 0
            // test guards against int wrap.
            lines.add(base64Text.subSequence(start, end >= 0 && end <= length ? end : length).toString());
        }
        return CollectionsKt.joinToString(lines, "\r\n", "", "", -1, "...", null);
    }

    /**
     * Builds a WhatsApp template message. The optional media header uses its type as the parameter
     * key, so headerType "image" gives {"type":"image","image":{"id":headerId}}. The body has
     * exactly one text parameter, the message. Name and language come from the template fields
     * buildSendPayload stored in the snapshot.
     */
    public static JSONObject buildWhatsAppTemplate(String headerId, JSONObject binding) throws JSONException {
        JSONObject template = binding.getJSONObject("template");
        JSONArray components = new JSONArray();
        // A null header id means no header component is added.
        if (headerId != null) {
            String headerType = template.getString("headerType");
            components.put(new JSONObject().put("type", "header").put("parameters", new JSONArray().put(new JSONObject().put("type", headerType).put(headerType, new JSONObject().put("id", headerId)))));
        }
        components.put(new JSONObject().put("type", "body").put("parameters", new JSONArray().put(new JSONObject().put("type", "text").put("text", binding.getString("message")))));
        return new JSONObject().put("messaging_product", "whatsapp").put("recipient_type", "individual").put("to", binding.getString("to")).put("type", "template").put("template", new JSONObject().put("name", template.getString("name")).put("language", new JSONObject().put("code", template.getString("language"))).put("components", components));
    }

    /**
     * Builds a multipart/form-data body with three fields: messaging_product, type (the normalized
     * MIME type), and file with its sanitized name. The closing boundary follows. File bytes are
     * written unchanged between the part headers and the trailing CRLF.
     */
    public static byte[] buildWhatsAppUpload(JSONObject attachment, byte[] bytes, String boundary) throws IOException, JSONException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"messaging_product\"\r\n\r\nwhatsapp\r\n").getBytes(Charsets.UTF_8));
        output.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n" + normalizeMimeType(attachment.getString("mime")) + "\r\n").getBytes(Charsets.UTF_8));
        String fileName = sanitizeFileName(attachment.getString("name"));
        String mimeType = normalizeMimeType(attachment.getString("mime"));
        output.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(Charsets.UTF_8));
        output.write(bytes);
        output.write(("\r\n--" + boundary + "--\r\n").getBytes(Charsets.UTF_8));
        return output.toByteArray();
    }

    public static LinkedHashMap<String, Object> toOutboxView(JSONObject outbox) {
        // Flattens a record for display. Exactly these fifteen keys appear, in this order; a
        // missing key and JSON null both map to Java null. workspaceId and statusLabel are
        // appended after them.
        List<String> keys = CollectionsKt.listOf(new String[]{"id", "provider", "followUpId", "clientId", "title", "to", "status", "scheduled", "dueAt", "createdAt", "updatedAt", "acceptedAt", "sentAt", "messageId", "error"});
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(keys, 10));
        LinkedHashMap<String, Object> view = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (String key : keys) {
            Object value = null;
            if (outbox.has(key)) {
                Object raw = outbox.opt(key);
                if (!Intrinsics.areEqual(raw, JSONObject.NULL)) {
                    value = raw;
                }
            }
            view.put(key, value);
        }
        String workspaceId = workspaceIdOf(outbox);
        String status = outbox.optString("status");
        String statusLabel;
        // sent and unknown get fixed labels. Any other status is capitalized, so "failed" becomes
        // "Failed"; an empty status stays empty.
        if (Intrinsics.areEqual(status, "sent")) {
            statusLabel = "Provider accepted";
        } else if (Intrinsics.areEqual(status, "unknown")) {
            statusLabel = "Uncertain. Check provider";
        } else {
            statusLabel = outbox.optString("status");
            if (statusLabel.length() > 0) {
                statusLabel = String.valueOf(statusLabel.charAt(0)).toUpperCase(Locale.ROOT) + statusLabel.substring(1);
            }
        }
        return (LinkedHashMap<String, Object>) MapsKt.plus(view, MapsKt.mapOf(new Pair<>("workspaceId", workspaceId), new Pair<>("statusLabel", statusLabel)));
    }

    /**
     * Works like try-with-resources. With no primary exception, a close failure propagates.
     * Otherwise the close failure is attached as suppressed, and the primary exception is the one
     * thrown.
     */
    private static void closeSuppressed(FileInputStream input, Throwable exception) throws IOException {
        if (exception == null) {
            input.close();
            return;
        }
        try {
            input.close();
        } catch (Throwable closeException) {
            exception.addSuppressed(closeException);
        }
    }

    /**
     * Runs every task even when earlier ones fail. All throwables are dropped, so the caller
     * learns nothing about failures.
     */
    public static void runAll(ArrayList<Task> actions) {
        for (Task action : actions) {
            try {
                action.run();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Returns null while the record can still be sent, otherwise a reason. It rebuilds the
     * snapshot from current data using the record's follow-up, provider and scheduled flag and
     * compares fingerprints, so any edit since approval gives the "changed" text.
     * IllegalArgumentException messages pass through as the reason. Other failures, such as a
     * deleted follow-up or client or a missing record field, give the default text.
     */
    public static String checkApprovedSend(Context context, JSONObject outbox) {
        String message = "The approved follow-up is no longer available.";
        try {
            if (!CloudAccountManager.isProviderConnected(context, outbox.getString("provider"))) {
                throw new IllegalArgumentException("The provider was disconnected.");
            }
            return !fingerprint(buildSendPayload(context, outbox.getString("followUpId"), outbox.getString("provider"), outbox.optBoolean("scheduled"))).equals(outbox.getString("fingerprint")) ? "The client, account, content or follow-up time changed. Review and approve again." : null;
        } catch (IllegalArgumentException error) {
            message = error.getMessage();
            if (message == null) {
                message = "The approved follow-up is no longer valid.";
            }
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * A "sending" record that no thread in this process has claimed cannot finish. It becomes
     * unknown and is never resent, because the provider may already have it.
     */
    public final synchronized void recoverInterruptedSends(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        ArrayList<JSONObject> outbox = loadOutbox(context);
        long now = System.currentTimeMillis();
        ArrayList<JSONObject> changed = new ArrayList<>();
        for (JSONObject record : outbox) {
            String recordId = record.getString("id");
            if (Intrinsics.areEqual(record.optString("status"), "sending") && !activeSendIds.contains(recordId)) {
                record.put("status", "unknown").put("error", "The app stopped during a send. It was not retried. Check the provider Sent folder before creating another attempt.").put("updatedAt", now);
                changed.add(record);
            }
            // Queued records are checked in order. A stale approval cancels the record. A direct
            // send should have started already, so it fails. A scheduled one more than 15 minutes
            // late fails: dueAt 10:00 checked at 10:20 is 20 minutes late. Missing exact-alarm
            // permission fails it too.
            if (Intrinsics.areEqual(record.optString("status"), "queued")) {
                String staleReason = checkApprovedSend(context, record);
                if (staleReason != null) {
                    record.put("status", "cancelled").put("error", staleReason).put("updatedAt", now);
                } else if (!record.optBoolean("scheduled")) {
                    record.put("status", "failed").put("error", "The direct send did not start. Review the message before trying again.").put("updatedAt", now);
                } else if (now - record.getLong("dueAt") > 900000L) {
                    record.put("status", "failed").put("error", "The sending time was missed by more than 15 minutes. Nothing was retried. Review and schedule again.").put("updatedAt", now);
                } else if (!canScheduleExactAlarms2(context)) {
                    record.put("status", "failed").put("error", "Alarms & reminders permission was removed. Review and approve again after enabling it.").put("updatedAt", now);
                }
                // A record still queued after the checks gets its alarm set again. A record that
                // left queued has its alarm cancelled, so no alarm remains for it.
                if (Intrinsics.areEqual(record.optString("status"), "queued")) {
                    try {
                        scheduleDelivery(context, record);
                    } catch (Exception e) {
                        record.put("status", "failed").put("error", "Android blocked the scheduled alarm. Review this follow-up.");
                    }
                } else {
                    cancelAlarm(context, recordId);
                }
                if (!Intrinsics.areEqual(record.optString("status"), "queued")) {
                    changed.add(record);
                }
            }
        }
        // One save covers all changes. Notifications come after the save, so they never report a
        // status that was not stored.
        saveOutbox(context, outbox);
        for (JSONObject record : changed) {
            showDeliveryNotification(context, record);
        }
    }

    /**
     * Turns a reviewed follow-up into a queued record. It first needs explicit confirmation, a
     * connected provider and, for WhatsApp, recorded customer consent. Then buildSendPayload
     * rebuilds the snapshot with all content checks. Its fingerprint must equal the caller's
     * reviewedFingerprint, so anything edited since that review is rejected.
     */
    public final synchronized JSONObject approveDelivery(Context context, Map<String, ? extends Object> rawBinding, boolean scheduled) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (!Intrinsics.areEqual(rawBinding.get("confirmed"), Boolean.TRUE)) {
            throw new IllegalArgumentException("Review the recipient and content before approving delivery.");
        }
        Object providerValue = rawBinding.get("provider");
        String providerName = providerValue != null ? providerValue.toString() : null;
        String provider = providerName == null ? "" : providerName;
        if (!CloudAccountManager.isProviderConnected(context, provider)) {
            throw new IllegalArgumentException("Connect or configure this provider in Connections first. Preparing a message in the installed app is still available.");
        }
        if (provider.equals("whatsapp") && !Intrinsics.areEqual(rawBinding.get("confirmedCustomerConsent"), Boolean.TRUE)) {
            throw new IllegalArgumentException("Confirm this client agreed to receive WhatsApp messages from your business.");
        }
        Object followUpValue = rawBinding.get("followUpId");
        String id = followUpValue != null ? followUpValue.toString() : null;
        if (id == null) {
            id = "";
        }
        JSONObject snapshot = buildSendPayload(context, id, provider, scheduled);
        String fingerprint = fingerprint(snapshot);
        ArrayList<JSONObject> outbox = loadOutbox(context);
        if (!Intrinsics.areEqual(rawBinding.get("reviewedFingerprint"), fingerprint)) {
            throw new IllegalArgumentException("The client, account, time, content or attachment changed since your review. Review the updated preview before approving delivery.");
        }
        // An attempt with the same follow-up and the same fingerprint in queued, sending, sent or
        // unknown state blocks approval. Editing anything gives a new fingerprint and passes this
        // check.
        JSONObject duplicate = null;
        for (JSONObject existing : outbox) {
            if (Intrinsics.areEqual(existing.optString("followUpId"), snapshot.getString("followUpId")) && Intrinsics.areEqual(existing.optString("fingerprint"), fingerprint) && activeStatuses.contains(existing.optString("status"))) {
                duplicate = existing;
                break;
            }
        }
        if (duplicate != null) {
            throw new IllegalArgumentException("This content already has a queued, sending, accepted or uncertain attempt. Check the Outbox and provider Sent folder. Create a new follow-up only if you intentionally want another message.");
        }
        // A scheduled send needs dueAt more than 10 s ahead, exact alarms, enabled notifications,
        // and fewer than 100 queued records of any kind. With 99 queued, the new one becomes the
        // hundredth; with 100, it is refused. The negative check guards the int counter against
        // overflow.
        if (scheduled) {
            if (snapshot.getLong("dueAt") <= System.currentTimeMillis() + 10000L) {
                throw new IllegalArgumentException("Choose a follow-up time at least ten seconds in the future.");
            }
            if (!canScheduleExactAlarms2(context)) {
                throw new IllegalArgumentException("Enable Alarms & reminders before approving automatic sending.");
            }
            if (!context.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
                throw new IllegalArgumentException("Enable notifications before approving automatic sending so delivery problems can alert you.");
            }
            int queuedCount = 0;
            for (JSONObject record : outbox) {
                if (Intrinsics.areEqual(record.optString("status"), "queued") && ++queuedCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            if (!(queuedCount < 100)) {
                throw new IllegalArgumentException("Up to 100 automatic deliveries may be approved at once.");
            }
        }
        // Maps each reviewed file path to its SHA-256, stored next to the snapshot.
        JSONObject fileHashes = new JSONObject();
        for (JSONObject attachment : toObjectList(snapshot.getJSONArray("attachments"))) {
            fileHashes.put(attachment.getString("path"), attachment.getString("sha256"));
        }
        long now = System.currentTimeMillis();
        // The record gets a random UUID as id. dueAt is copied from the snapshot even for direct
        // sends. The whole snapshot and its fingerprint are kept for later checks.
        JSONObject outboxEntry = new JSONObject().put("id", UUID.randomUUID().toString()).put("provider", provider).put("followUpId", snapshot.getString("followUpId")).put("clientId", snapshot.getString("clientId")).put("title", snapshot.getString("title")).put("to", snapshot.getString("to")).put("status", "queued").put("scheduled", scheduled).put("dueAt", snapshot.getLong("dueAt")).put("createdAt", now).put("updatedAt", now).put("snapshot", snapshot).put("fileHashes", fileHashes).put("fingerprint", fingerprint).put("confirmedCustomerConsent", Intrinsics.areEqual(rawBinding.get("confirmedCustomerConsent"), Boolean.TRUE));
        // The first finished attempt makes room when the outbox is full.
        while (outbox.size() >= MAX_OUTBOX_ENTRIES) {
            // Eviction removes the first finished record in list order, which is the oldest
            // appended, and repeats until there is room. If no sent, failed or cancelled record
            // remains, the approval fails before anything is saved.
            int removalIndex = -1;
            for (int index = 0; index < outbox.size(); index++) {
                if (SetsKt.setOf(new String[]{"sent", "failed", "cancelled"}).contains(outbox.get(index).optString("status"))) {
                    removalIndex = index;
                    break;
                }
            }
            if (!(removalIndex >= 0)) {
                throw new IllegalArgumentException("The Outbox is full. Review unresolved attempts first.");
            }
            outbox.remove(removalIndex);
        }
        outbox.add(outboxEntry);
        // The record is saved before the alarm is set, so an alarm that fires at once finds it
        // queued. If scheduling fails, the record is marked failed and saved again, and the
        // exception still reaches the caller.
        saveOutbox(context, outbox);
        if (scheduled) {
            try {
                scheduleDelivery(context, outboxEntry);
            } catch (Exception e) {
                outboxEntry.put("status", "failed").put("error", "Android could not schedule this send. Re-enable Alarms & reminders and review it again.");
                saveOutbox(context, outbox);
                throw e;
            }
        }
        return outboxEntry;
    }

    public final synchronized void clearQueuedApprovals(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Cancels every queued record and its alarm in one save. Sending and finished records are
        // untouched, and no notifications are shown.
        ArrayList<JSONObject> outbox = loadOutbox(context);
        ArrayList<JSONObject> queued = new ArrayList<>();
        for (JSONObject record : outbox) {
            if (Intrinsics.areEqual(record.optString("status"), "queued")) {
                queued.add(record);
            }
        }
        for (JSONObject record : queued) {
            record.put("status", "cancelled").put("error", "Approval cleared. Review before sending again.");
            cancelAlarm(context, record.getString("id"));
        }
        saveOutbox(context, outbox);
    }

    public final synchronized boolean recordSendResult(Context context, String sendRecordId, String status, String error, String messageId, DefaultOptions operation) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Settles a claimed send. Only a record with this id in sending state is updated;
        // otherwise the method returns false, for example when recovery or a stop already moved
        // it. Locking the operation object makes this write exclusive against a stop that marks it
        // cancelled. Once completed is set, a second report for the same operation also returns
        // false.
        ArrayList<JSONObject> outbox = loadOutbox(context);
        JSONObject outboxEntry = null;
        for (JSONObject record : outbox) {
            if (Intrinsics.areEqual(record.optString("id"), sendRecordId) && Intrinsics.areEqual(record.optString("status"), "sending")) {
                outboxEntry = record;
                break;
            }
        }
        if (outboxEntry == null) {
            return false;
        }
        synchronized (operation) {
            if (operation.cancelled || operation.completed) {
                return false;
            }
            outboxEntry.put("status", status).put("error", error).put("messageId", messageId).put("updatedAt", System.currentTimeMillis());
            // Provider acceptance stamps both acceptedAt and sentAt. Other statuses store only
            // status, error and messageId.
            if (status.equals("sent")) {
                outboxEntry.put("acceptedAt", System.currentTimeMillis()).put("sentAt", System.currentTimeMillis());
            }
            saveOutbox(context, outbox);
            showDeliveryNotification(context, outboxEntry);
            operation.completed = true;
            return true;
        }
    }

    public final Map<String, Object> executeQueuedSend(Context context, String sendRecordId, DefaultOptions operation) {
        // The claim happens under the instance lock. The operation must not be cancelled, the
        // record must be queued, and activeSendIds.add must succeed. So when an alarm and
        // processQueue race for the same id, the message is sent at most once.
        try {
            JSONObject outboxEntry;
            synchronized (this) {
                outboxEntry = null;
                if (!operation.cancelled) {
                    ArrayList<JSONObject> outbox = loadOutbox(context);
                    JSONObject record = null;
                    for (JSONObject candidate : outbox) {
                        if (Intrinsics.areEqual(candidate.optString("id"), sendRecordId)) {
                            record = candidate;
                            break;
                        }
                    }
                    if (record != null && Intrinsics.areEqual(record.optString("status"), "queued") && activeSendIds.add(sendRecordId)) {
                        try {
                            String staleReason = checkApprovedSend(context, record);
                            // Before sending, the approval is checked again, and a scheduled
                            // record may be at most 15 minutes past dueAt; direct sends have no
                            // time window. Otherwise the record is cancelled with the reason, the
                            // claim is released and the user is notified.
                            if (staleReason == null && (!record.optBoolean("scheduled") || System.currentTimeMillis() - record.getLong("dueAt") <= 900000L)) {
                                // sending is saved before the send begins. After a crash,
                                // recoverInterruptedSends sees it and marks it unknown instead of
                                // resending. The toString copy is a separate object from the
                                // stored list.
                                record.put("status", "sending").put("updatedAt", System.currentTimeMillis());
                                saveOutbox(context, outbox);
                                cancelAlarm(context, sendRecordId);
                                outboxEntry = new JSONObject(record.toString());
                            } else {
                                record.put("status", "cancelled").put("error", staleReason == null ? "The approved time was missed. Review this follow-up." : staleReason).put("updatedAt", System.currentTimeMillis());
                                saveOutbox(context, outbox);
                                activeSendIds.remove(sendRecordId);
                                showDeliveryNotification(context, record);
                            }
                        } catch (Throwable claimError) {
                            activeSendIds.remove(sendRecordId);
                            throw claimError;
                        }
                    }
                }
            }
            // Reached when nothing was claimed: a cancelled operation, an unknown id, a record not
            // queued, an id already claimed, or a stale approval. The caller gets the record's
            // current view, or an empty map when the id is not in the outbox.
            if (outboxEntry == null) {
                synchronized (this) {
                    ArrayList<JSONObject> outbox = loadOutbox(context);
                    for (JSONObject record : outbox) {
                        if (Intrinsics.areEqual(record.optString("id"), sendRecordId)) {
                            return toOutboxView(record);
                        }
                    }
                    return MapsKt.emptyMap();
                }
            }
            // The send runs outside the instance lock, under the credential scope captured in the
            // snapshot at approval. On this path the id stays in activeSendIds; this method does
            // not remove it.
            String scope = outboxEntry.getJSONObject("snapshot").getString("credentialScope");
            return (Map<String, Object>) CredentialStore.runWithScope(scope, new BackgroundOperation(context, sendRecordId, outboxEntry, operation, 1));
        } catch (Throwable error) {
            // Checked exceptions leave unchanged through sneakyThrow, because this method declares
            // none.
            throw sneakyThrow(error);
        }
    }

    public final void stopProviderSends(Context context, String reason, Map<String, ? extends DefaultOptions> workspaceStops) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The map keys are matched against outbox record ids. Each value's
        // stopForWorkspace(reason) returns null when there is nothing to stop, or a result with
        // abort tasks and whether the message was submitted.
        ArrayList<Task> drivers = new ArrayList<>();
        try {
            synchronized (this) {
                ArrayList<Pair<String, StopResult>> stops = new ArrayList<>();
                for (Map.Entry<String, ? extends DefaultOptions> entry : workspaceStops.entrySet()) {
                    String key = entry.getKey();
                    StopResult stopForWorkspace = entry.getValue().stopForWorkspace(reason);
                    if (stopForWorkspace != null) {
                        drivers.addAll(stopForWorkspace.abort);
                        stops.add(new Pair<>(key, stopForWorkspace));
                    }
                }
                if (!stops.isEmpty()) {
                    ArrayList<JSONObject> outbox = loadOutbox(context);
                    ArrayList<JSONObject> changed = new ArrayList<>();
                    for (Pair<String, StopResult> stop : stops) {
                        String id = stop.getFirst();
                        StopResult result = stop.getSecond();
                        JSONObject outboxEntry = null;
                        for (JSONObject record : outbox) {
                            if (Intrinsics.areEqual(record.optString("id"), id) && SetsKt.setOf(new String[]{"queued", "sending"}).contains(record.optString("status"))) {
                                outboxEntry = record;
                                break;
                            }
                        }
                        if (outboxEntry != null) {
                            // Only queued or sending records change. A submitted message becomes
                            // unknown, because the provider may have it; an unsubmitted one
                            // becomes cancelled. The stop reason and time are stored, and the
                            // alarm is cancelled.
                            outboxEntry.put("status", result.submitted ? "unknown" : "cancelled").put("error", result.submitted ? "Local sending stopped. The provider may already have accepted the message. It was not retried; check the provider before sending again." : "Local sending stopped before message submission. No message was submitted by this attempt.").put("stopReason", reason).put("stoppedAt", System.currentTimeMillis()).put("updatedAt", System.currentTimeMillis());
                            changed.add(outboxEntry);
                            cancelAlarm(context, id);
                        }
                    }
                    // Saves and notifies only when some record changed.
                    if (!changed.isEmpty()) {
                        saveOutbox(context, outbox);
                        for (JSONObject outboxEntry : changed) {
                            showDeliveryNotification(context, outboxEntry);
                        }
                    }
                }
            }
        } finally {
            // Aborting in-flight requests may block, so it runs off the caller's thread.
            if (!drivers.isEmpty()) {
                Thread thread = new Thread(() -> runAll(drivers), "delivery-stop");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    public final synchronized void removeWorkspaceData(Context context, String workspaceId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Refuses while a send of this workspace is claimed; ensureNoActiveSend takes the same
        // lock again, which Java monitors allow. Alarms are cancelled before the records are
        // dropped, because the ids are known only from those records. Notifications are matched by
        // the crmWorkspaceId extra set in showDeliveryNotification.
        ensureNoActiveSend(context, workspaceId);
        ArrayList<JSONObject> outbox = loadOutbox(context);
        ArrayList<JSONObject> workspaceRecords = new ArrayList<>();
        for (JSONObject record : outbox) {
            if (workspaceIdOf(record).equals(workspaceId)) {
                workspaceRecords.add(record);
            }
        }
        for (JSONObject workspaceRecord : workspaceRecords) {
            cancelAlarm(context, workspaceRecord.getString("id"));
        }
        ArrayList<JSONObject> kept = new ArrayList<>();
        for (JSONObject record : outbox) {
            if (!workspaceIdOf(record).equals(workspaceId)) {
                kept.add(record);
            }
        }
        saveOutbox(context, kept);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
        ArrayList<StatusBarNotification> workspaceNotifications = new ArrayList<>();
        for (StatusBarNotification notification : activeNotifications) {
            if (Intrinsics.areEqual(notification.getNotification().extras.getString("crmWorkspaceId"), workspaceId)) {
                workspaceNotifications.add(notification);
            }
        }
        for (StatusBarNotification notification : workspaceNotifications) {
            manager.cancel(notification.getTag(), notification.getId());
        }
    }

    public final synchronized List<Map<String, Object>> listWorkspaceDeliveries(Context context) throws IOException, NoSuchAlgorithmException, JSONException {
        String crmText = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        JSONObject crm = new JSONObject(crmText == null ? "{}" : crmText);
        // Returns nothing while an account removal is pending. Otherwise it keeps only records of
        // the active business, sorts them with the given comparator and maps them to display
        // views.
        if (CloudAccountManager.isAccountRemovalPending(CloudAccountManager.INSTANCE, crm)) {
            return CollectionsKt.emptyList();
        }
        String workspaceId = CloudAccountManager.getActiveBusinessId(crm);
        ArrayList<JSONObject> outbox = loadOutbox(context);
        ArrayList<JSONObject> workspaceRecords = new ArrayList<>();
        for (JSONObject record : outbox) {
            if (workspaceIdOf(record).equals(workspaceId)) {
                workspaceRecords.add(record);
            }
        }
        List<JSONObject> sorted = CollectionsKt.sortedWith(workspaceRecords, new Comparators(11));
        ArrayList<Map<String, Object>> views = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (JSONObject record : sorted) {
            views.add(toOutboxView(record));
        }
        return views;
    }

    /** Throws when a send for the workspace, or any send when no workspace is given, is still running. */
    public final synchronized void ensureNoActiveSend(Context context, String workspaceId) throws IOException, NoSuchAlgorithmException, JSONException {
        Iterable<String> ids;
        // With a null workspace, the candidate ids are activeSendIds itself, so any claimed send
        // throws. With a workspace, they are that workspace's record ids. Example: workspace w has
        // records a and b, and a is claimed, so the call throws. If only a record of another
        // workspace is claimed, it returns normally.
        if (workspaceId == null) {
            ids = activeSendIds;
        } else {
            ArrayList<JSONObject> outbox = loadOutbox(context);
            ArrayList<JSONObject> workspaceRecords = new ArrayList<>();
            for (JSONObject record : outbox) {
                if (workspaceIdOf(record).equals(workspaceId)) {
                    workspaceRecords.add(record);
                }
            }
            ArrayList<String> workspaceIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(workspaceRecords, 10));
            for (JSONObject record : workspaceRecords) {
                workspaceIds.add(record.optString("id"));
            }
            ids = workspaceIds;
        }
        Set<String> idSet = CollectionsKt.toSet(ids);
        if (!activeSendIds.isEmpty()) {
            for (String activeId : activeSendIds) {
                if (idSet.contains(activeId)) {
                    throw new IllegalArgumentException("A provider send is in progress. Wait for its outbox result before resetting or removing data.");
                }
            }
        }
    }

    public static JSONObject buildSendPayload(Context context, String followUpId, String provider, boolean scheduled) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Builds the frozen send snapshot for one follow-up from the encrypted CRM data and
        // enforces each rule for direct sending. The snapshot's fingerprint is what approval and
        // later checks compare. Exceptions pass through unwrapped via sneakyThrow.
        try {
            if (!CollectionsKt.listOf(new String[]{"gmail", "outlook", "whatsapp"}).contains(provider)) {
                throw new IllegalArgumentException("Choose a supported connected account.");
            }
            String crmText = LocalDataStore.instance.readEncrypted(context, "crm.bin");
            JSONObject crm = new JSONObject(crmText == null ? "{}" : crmText);
            // Write access to the active workspace is required before the follow-up is looked up.
            if (!CloudAccountManager.INSTANCE.canEditWorkspace(crm)) {
                throw new IllegalArgumentException("Team access is expired, revoked or view only. Reconnect and review this message before sending.");
            }
            String scope = CredentialStore.resolveConnectionScope(context, crm);
            JSONObject followUp = null;
            for (JSONObject candidate : toObjectList(crm.optJSONArray("followUps"))) {
                if (Intrinsics.areEqual(candidate.optString("id"), followUpId)) {
                    followUp = candidate;
                    break;
                }
            }
            if (followUp == null) {
                throw new IllegalStateException("This follow-up no longer exists.");
            }
            JSONObject client = null;
            for (JSONObject candidate : toObjectList(crm.optJSONArray("clients"))) {
                if (Intrinsics.areEqual(candidate.optString("id"), followUp.optString("clientId"))) {
                    client = candidate;
                    break;
                }
            }
            if (client == null) {
                throw new IllegalStateException("This client no longer exists.");
            }
            if (client.optBoolean("doNotContact")) {
                throw new IllegalArgumentException("Do not contact is enabled for this client.");
            }
            if (!Intrinsics.areEqual(followUp.optString("status"), "Pending")) {
                throw new IllegalArgumentException("Only a pending follow-up can be sent.");
            }
            // A scheduled send must still be marked automatic for the same provider. The channel
            // must be WhatsApp for whatsapp and Email for gmail and outlook.
            if (scheduled && (!Intrinsics.areEqual(followUp.optString("deliveryMode"), "automatic") || !Intrinsics.areEqual(followUp.optString("deliveryProvider"), provider))) {
                throw new IllegalArgumentException("The automatic delivery choice changed. Review and approve this follow-up again.");
            }
            if (!Intrinsics.areEqual(followUp.optString("channel"), provider.equals("whatsapp") ? "WhatsApp" : "Email")) {
                throw new IllegalArgumentException("The selected provider does not match the follow-up channel.");
            }
            String recipient;
            // The phone is trimmed, spaces, parentheses and hyphens are removed, a leading 00
            // becomes +, and then + followed by 7 to 15 digits starting with 1-9 is required.
            // Example: "00 33 1234567" becomes "+331234567" and is stored without the plus as
            // 331234567.
            if (provider.equals("whatsapp")) {
                String phone = StringsKt.trim(client.optString("phone")).toString();
                String digits = Pattern.compile("[ ()-]").matcher(phone).replaceAll("");
                if (digits.startsWith("00")) {
                    digits = "+".concat(StringsKt.drop(digits, 2));
                }
                if (!Pattern.compile("\\+[1-9][0-9]{6,14}").matcher(digits).matches()) {
                    throw new IllegalArgumentException("Save the client phone number with + and country code before WhatsApp API delivery.");
                }
                recipient = StringsKt.drop(digits, 1);
            } else {
                recipient = validateEmail(client.optString("email"));
            }
            // The subject falls back to the title when blank, gets its placeholders filled and is
            // trimmed. It must be one line of at most 500 characters, since it goes into a mail
            // header.
            String subject = followUp.optString("emailSubject");
            if (StringsKt.isBlank(subject)) {
                subject = followUp.optString("title");
            }
            String filledSubject = StringsKt.trim(fillPlaceholders(subject, client)).toString();
            if (!(filledSubject.length() <= 500 && !StringsKt.contains(filledSubject, '\r', false) && !StringsKt.contains(filledSubject, '\n', false))) {
                throw new IllegalArgumentException("Use a single-line email subject, at most 500 characters.");
            }
            String message = fillPlaceholders(followUp.optString("message"), client);
            // Length is counted in UTF-16 characters, at most 100000.
            if (!(message.length() <= 100000)) {
                throw new IllegalArgumentException("The message is too long for direct sending.");
            }
            JSONArray mediaIds = followUp.optJSONArray("mediaIds");
            if (mediaIds == null) {
                mediaIds = new JSONArray();
            }
            if (!(mediaIds.length() <= 20)) {
                throw new IllegalArgumentException("Attach at most 20 files, or use Prepare instead.");
            }
            List<JSONObject> mediaItems = toObjectList(crm.optJSONArray("media"));
            JSONArray attachments = new JSONArray();
            // Outlook allows 2 MB of attachments in total; gmail and whatsapp allow 10 MB. The
            // limit message prints maxBytes / 1024 / 1024.
            long maxBytes = provider.equals("outlook") ? 2097152L : 10485760L;
            int length = mediaIds.length();
            long totalBytes = 0L;
            int i = 0;
            // Each media id must exist in the CRM library and as a file on disk. Sizes are summed,
            // and the limit is checked before the file is hashed.
            while (i < length) {
                JSONObject attachment = null;
                for (JSONObject candidate : mediaItems) {
                    if (Intrinsics.areEqual(candidate.optString("id"), mediaIds.getString(i))) {
                        attachment = candidate;
                        break;
                    }
                }
                if (attachment == null) {
                    throw new IllegalStateException("An attached library item was removed. Review the follow-up.");
                }
                File file = LocalDataStore.libraryFile(context, attachment.getString("path"));
                if (!file.isFile()) {
                    throw new IllegalArgumentException("An attached library file is missing. Review the follow-up.");
                }
                long size = file.length();
                totalBytes += size;
                if (!(totalBytes <= maxBytes)) {
                    String limitMessage = "Direct " + (provider.equals("outlook") ? "Outlook" : provider) + " sending supports at most " + (maxBytes / 1024L / 1024L) + " MB of attachments. Use Prepare for larger files.";
                    throw new IllegalArgumentException(limitMessage);
                }
                // The file is hashed while its bytes are counted. Reading more bytes than the
                // length taken earlier, or fewer, means the file changed between the two steps,
                // and the send is refused. Example: length 1000 but 1200 bytes read throws on the
                // first buffer that passes 1000.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                FileInputStream input = new FileInputStream(file);
                long bytesRead = 0L;
                try {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        bytesRead += read;
                        if (!(bytesRead <= size)) {
                            throw new IllegalArgumentException("An attachment changed while being reviewed. Try again.");
                        }
                        digest.update(buffer, 0, read);
                    }
                } catch (Throwable readError) {
                    closeSuppressed(input, readError);
                    throw readError;
                }
                input.close();
                if (bytesRead != size) {
                    throw new IllegalArgumentException("An attachment changed while being reviewed. Try again.");
                }
                String sha256 = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", b -> String.format("%02x", b));
                // Each snapshot attachment stores id, path, sanitized name, normalized MIME type,
                // size, modification time and SHA-256. Replacing a file with other content under
                // the same name therefore changes the fingerprint.
                JSONObject attachmentJson = new JSONObject().put("id", attachment.getString("id")).put("path", attachment.getString("path"));
                attachmentJson.put("name", sanitizeFileName(attachment.optString("name")));
                attachments.put(attachmentJson.put("mime", normalizeMimeType(attachment.optString("mime"))).put("size", size).put("modified", file.lastModified()).put("sha256", sha256));
                i++;
            }
            // A send needs text or at least one attachment.
            if (StringsKt.isBlank(message) && attachments.length() <= 0) {
                throw new IllegalArgumentException("Add message text or an attachment before sending.");
            }
            if (!(totalBytes <= maxBytes)) {
                String limitMessage = "Direct " + (provider.equals("outlook") ? "Outlook" : provider) + " sending supports at most " + (maxBytes / 1024L / 1024L) + " MB of attachments. Use Prepare for larger files.";
                throw new IllegalArgumentException(limitMessage);
            }
            long dueAt;
            try {
                // Any Instant.parse failure is reported as an invalid saved time.
                dueAt = Instant.parse(followUp.getString("dueAt")).toEpochMilli();
            } catch (Exception e) {
                throw new IllegalStateException("The saved follow-up time is invalid. Save it again.");
            }
            // workspaceId, credentialScope and generation are part of the snapshot, so a different
            // value in any of them changes the fingerprint.
            JSONObject payload = new JSONObject().put("workspaceId", CloudAccountManager.getActiveBusinessId(crm)).put("credentialScope", scope).put("followUpId", followUpId).put("clientId", client.getString("id")).put("clientName", client.optString("name")).put("title", followUp.optString("title")).put("provider", provider).put("to", recipient).put("subject", filledSubject).put("message", message).put("dueAt", dueAt).put("attachments", attachments);
            payload.put("generation", CredentialStore.runWithScope(scope, new MultiTask(context, 3, provider)));
            if (provider.equals("whatsapp")) {
                JSONObject template = (JSONObject) CredentialStore.runWithScope(scope, new TaskRunner(context, 3));
                // For WhatsApp the message fills a single template body variable. It must be 1 to
                // 1024 characters, one line, with no tabs and no run of five or more spaces.
                if (!(!StringsKt.isBlank(message) && message.length() <= 1024)) {
                    throw new IllegalArgumentException("WhatsApp template delivery needs 1\u20131,024 characters for its single body variable.");
                }
                if (StringsKt.contains(message, '\n', false) || StringsKt.contains(message, '\t', false) || Pattern.compile(" {5,}").matcher(message).find()) {
                    throw new IllegalArgumentException("WhatsApp template variables must be one line, without tabs or long runs of spaces. Edit the message or prepare it manually.");
                }
                String headerType = template.optString("headerType", "none");
                // A template without a header (headerType none or absent) takes no attachment; any
                // other header takes exactly one. An image must be JPEG or PNG up to 5 MB, a video
                // MP4, and a document PDF.
                if (!(attachments.length() == (Intrinsics.areEqual(headerType, "none") ? 0 : 1))) {
                    throw new IllegalArgumentException("This WhatsApp template requires " + (Intrinsics.areEqual(headerType, "none") ? "no attachment" : "exactly one " + headerType + " header attachment") + ". Use Prepare for other media.");
                }
                if (attachments.length() == 1) {
                    String mimeType = attachments.getJSONObject(0).getString("mime");
                    boolean headerMediaOk = (Intrinsics.areEqual(headerType, "image") && CollectionsKt.listOf(new String[]{"image/jpeg", "image/png"}).contains(mimeType) && totalBytes <= 5242880L) || (Intrinsics.areEqual(headerType, "video") && Intrinsics.areEqual(mimeType, "video/mp4")) || (Intrinsics.areEqual(headerType, "document") && Intrinsics.areEqual(mimeType, "application/pdf"));
                    if (!headerMediaOk) {
                        throw new IllegalArgumentException("Choose a JPG/PNG image (up to 5 MB), MP4 video, or PDF matching the approved template header.");
                    }
                }
                // Only these template fields are copied into the snapshot, so they are covered by
                // its fingerprint. The template name is stored under the key name.
                payload.put("template", new JSONObject().put("phoneId", template.optString("phoneId")).put("apiVersion", template.optString("apiVersion")).put("name", template.optString("templateName")).put("language", template.optString("language")).put("headerType", headerType));
            }
            return payload;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /** connectGmailAccount: startGoogleAccountSetup under the name the activity calls. */
    public static void connectGmail(MethodResult result, MainActivity activity) {
        startGoogleAccountSetup((ChannelReplyResult) result, activity);
    }

    /**
     * sendDelivery and approveScheduledDelivery: approveDelivery under the name BridgeDispatcher
     * uses. The approved outbox entry is returned.
     */
    public final JSONObject buildSendPayload(Context context, Map<String, ? extends Object> binding, boolean scheduled) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return approveDelivery(context, binding, scheduled);
    }

    /** The same as canScheduleExactAlarms2. */
    public static boolean canScheduleExactAlarms(Context context) {
        return canScheduleExactAlarms2(context);
    }

    /** Device reset: every queued approval is cancelled with its alarm (clearQueuedApprovals). */
    public final void clearScheduled(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        clearQueuedApprovals(context);
    }

    /** The same as fingerprint. */
    public static String fingerprintOf(JSONObject snapshot) throws IOException, NoSuchAlgorithmException {
        return fingerprint(snapshot);
    }

    /** The same as toObjectList. */
    public static List<JSONObject> jsonObjects(JSONArray value) throws JSONException {
        return toObjectList(value);
    }

    /** All outbox records (loadOutbox). */
    public static ArrayList<JSONObject> loadQueue(Context context) throws IOException, NoSuchAlgorithmException, JSONException {
        return loadOutbox(context);
    }

    /** The same as loadQueue. */
    public static ArrayList<JSONObject> loadRecords(Context context) throws IOException, NoSuchAlgorithmException, JSONException {
        return loadOutbox(context);
    }

    /** The reviewed send snapshot of a follow-up (buildSendPayload). */
    public static JSONObject prepareFollowUpMessage(Context context, String followUpId, String provider, boolean scheduled) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return buildSendPayload(context, followUpId, provider, scheduled);
    }

    /**
     * Brings the outbox up to date while the app is open. Interrupted sends are recovered first
     * (queued ones are checked again and get their alarms back); then every approved scheduled
     * send whose time has come runs now instead of waiting for a delayed alarm. executeQueuedSend
     * claims each record, so an alarm firing at the same time cannot send it twice.
     */
    public final void processQueue(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        recoverInterruptedSends(context);
        ArrayList<String> dueIds = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (JSONObject record : loadOutbox(context)) {
                if (Intrinsics.areEqual(record.optString("status"), "queued") && record.optBoolean("scheduled") && record.optLong("dueAt") <= now) {
                    dueIds.add(record.getString("id"));
                }
            }
        }
        for (String id : dueIds) {
            // Each due record is claimed on its own with a new operation object. The returned
            // views are discarded.
            executeQueuedSend(context, id, new DefaultOptions());
        }
    }

    /** The outbox view of the active business (listWorkspaceDeliveries). */
    public final List<Map<String, Object>> queueSummary(Context context) throws IOException, NoSuchAlgorithmException, JSONException {
        return listWorkspaceDeliveries(context);
    }

    /**
     * Before data of the workspace (or, with null, of the whole device) is reset: throws while a
     * provider send there is still running (ensureNoActiveSend).
     */
    public final void reset(Context context, String workspaceId) throws IOException, NoSuchAlgorithmException, JSONException {
        ensureNoActiveSend(context, workspaceId);
    }

    /** The same as toOutboxView. */
    public static LinkedHashMap<String, Object> toResultMap(JSONObject record) {
        return toOutboxView(record);
    }

    public static String fillPlaceholders(String template, JSONObject client) {
        // Plain text replacement of {name} and {company}; a missing client field becomes empty
        // text. Example: "Hi {name} at {company}" with only the name Ana gives "Hi Ana at ".
        String withName = StringsKt.replace(template, "{name}", client.optString("name"), false);
        return StringsKt.replace(withName, "{company}", client.optString("company"), false);
    }

    /**
     * Rethrows any throwable unchanged. The cast to T is unchecked and erased, so checked
     * exceptions leave methods that do not declare them. It never returns; callers write throw
     * sneakyThrow(e) so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
