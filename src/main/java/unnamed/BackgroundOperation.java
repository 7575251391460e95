/*
 * Runs one of several background jobs chosen by an integer kind, with up to four arguments held in
 * untyped slots. The jobs are credential storage calls, sending an approved follow-up through a
 * mail or messaging API, offline speech output, starting a voice recording, handling a live call,
 * importing picked files, restoring an encrypted backup, and opening a file. `run` casts the slots
 * back to the types each job expects, so a constructor's slot layout has to match the branch that
 * reads it. Any throwable leaves `run` unwrapped, even a checked one, through the generic rethrow
 * helper.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Base64;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single task class covers every job, so `run` carries the dispatch. Adding a job means picking
 * a free kind number, a constructor whose slot order fits, and a matching case in `run`.
 */
public final class BackgroundOperation implements Task {
    /**
     * Selects the branch in `run`: 0 credentials, 1 follow-up send, 2 speech, 3 voice recording, 4
     * live call, 5 file import, 6 backup restore. Any other value, including the 7 set below,
     * falls through to file opening.
     */
    public final int kind;

    /**
     * The four slots hold arguments whose types depend on kind and on which constructor filled
     * them. The constructors put the same argument position into different slots.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;
    /**
     * Kind 0 layout: first is the credential action, second the context, third the credential id,
     * and fourth the argument map that `setSecret` reads `value` from.
     */
    public BackgroundOperation(Context context, String operation, String name, Map args) {
        this.kind = 0;
        this.first = operation;
        this.second = context;
        this.third = name;
        this.fourth = args;
    }

    /**
     * Slot layout matches the name-first constructor: first is the reminder id, second the
     * context, third the pending JSON record, and fourth the cancellation and send-state options.
     * The outcome is always written to the outbox, and the method then returns that stored record
     * as a map, whether the send worked or not.
     */
    private final Object sendFollowUp() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
            final Context c = (Context) second;
            final String reminderId = (String) first;
            final JSONObject pending = (JSONObject) third;
            final DefaultOptions options = (DefaultOptions) fourth;
            DeliveryOutbox outbox = DeliveryOutbox.instance;
            try {
                try {
                    // Cancellation is checked before each slow step: token fetch, each attachment
                    // and each 64 KiB read. A cancel before `markSending` is then reported as a
                    // failure, not as an uncertain send.
                    options.checkCancelled();
                    final JSONObject snapshot = pending.getJSONObject("snapshot");
                    final String provider = pending.getString("provider");
                    // Any exception from the token fetch is caught below and, since sending has
                    // not begun, recorded as failed.
                    final String token = CloudAccountManager.kind10.fetchAuthToken(c, provider, options);
                    options.checkCancelled();
                    final Iterable inputs = DeliveryOutbox.toObjectList(snapshot.getJSONArray("attachments"));
                    final ArrayList attachments = new ArrayList<>(CollectionUtils.sizeOrDefault(inputs));
                    for (final Object input : inputs) {
                        final JSONObject item = (JSONObject) input;
                        options.checkCancelled();
                        final File file = LocalDataStore.libraryFile(c, item.getString("path"));
                        // The file on disk must still have exactly the approved size and be at
                        // most 10,485,760 bytes (10 MiB). The cap keeps the `int` cast below and
                        // the single buffer bounded.
                        if (file.length() != item.getLong("size") || file.length() > 10485760L)
                            throw new IllegalArgumentException("An approved attachment changed size. Nothing was sent.");
                        final byte[] bytes;
                        try (FileInputStream stream = new FileInputStream(file)) {
                            final int size = (int) item.getLong("size");
                            // One extra byte detects a file that grew after approval.
                            final byte[] buffer = new byte[size + 1];
                            int offset = 0;
                            // Reads until the buffer is full or the stream ends. Each pass asks
                            // for at most 65,536 bytes, and a short read simply loops again.
                            while (offset < buffer.length) {
                                options.checkCancelled();
                                final int read = stream.read(buffer, offset, Math.min(65536, buffer.length - offset));
                                if (read < 0) break;
                                offset += read;
                            }
                            // Worked case: approved size 100 gives a 101-byte buffer. A file that
                            // grew fills all 101, so offset 101 is not 100. A file that shrank to
                            // 90 hits end of stream at 90. Both throw before anything is sent.
                            if (offset != size)
                                throw new IllegalArgumentException("An approved attachment changed size. Nothing was sent.");
                            bytes = Arrays.copyOf(buffer, offset);
                        }
                        // The SHA-256 of the bytes read must equal the hash stored under this
                        // attachment's path in `fileHashes`. A same-size edit is therefore also
                        // rejected.
                        if (bytes.length != item.getLong("size") || !Equality.areEqual(DeliveryOutbox.sha256Hex(bytes), pending.getJSONObject("fileHashes").getString(item.getString("path"))))
                            throw new IllegalArgumentException("An approved attachment changed. Nothing was sent. Review and approve again.");
                        attachments.add(new kotlin.Pair<>(item, bytes));
                    }
                    final HttpResponse response;
                    String result;
                    String failure;
                    // Re-validates the approval against current state just before building the
                    // request. A non-null string is the user-facing reason and aborts as a
                    // failure.
                    if ((failure = DeliveryOutbox.checkApprovedSend(c, pending)) != null)
                        throw new IllegalStateException(failure.toString());
                    if (Equality.areEqual(provider, "gmail")) {
                        final String sender = CredentialStore.instance.getCredential(c, "gmail.account");
                        // The Gmail API takes the whole MIME message as URL-safe base64 without
                        // padding or line breaks in a `raw` field. A missing stored account
                        // becomes an empty sender.
                        final String encoded = Base64.encodeToString(DeliveryOutbox.buildMimeMessage(snapshot, attachments, sender == null ? "" : sender, reminderId), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                        final byte[] body = new JSONObject().put("raw", encoded).toString().getBytes(TextCharsets.UTF_8);
                        // From here on a failure is reported as an uncertain result.
                        options.markSending();
                        // Only after `markSending` does a thrown exception count as possibly
                        // delivered. The catch block reads `options.sending` to choose `unknown`
                        // over `failed`.
                        response = HttpRequests.sendJson("https://gmail.googleapis.com/gmail/v1/users/me/messages/send", "POST", token, body, options, 16);
                    } else if (Equality.areEqual(provider, "outlook")) {
                        // Outlook goes through the Microsoft Graph `sendMail` endpoint with a JSON
                        // message. Its success response gives no message id, so the recorded id
                        // stays empty.
                        final byte[] body = DeliveryOutbox.buildGraphMessage(snapshot, attachments, reminderId).toString().getBytes(TextCharsets.UTF_8);
                        options.markSending();
                        response = HttpRequests.sendJson("https://graph.microsoft.com/v1.0/me/sendMail", "POST", token, body, options, 16);
                    } else {
                        final JSONObject template = snapshot.getJSONObject("template");
                        // Any provider other than gmail or outlook takes this WhatsApp Cloud API
                        // path. The base URL is built from the approved template's API version and
                        // phone id.
                        final String base = "https://graph.facebook.com/" + template.getString("apiVersion") + "/" + template.getString("phoneId");
                        String mediaId = null;
                        if (!attachments.isEmpty()) {
                            // Only the first attachment is uploaded as template media. The
                            // multipart boundary is a random UUID with its dashes removed, behind
                            // a fixed prefix.
                            final kotlin.Pair first = (kotlin.Pair) ListUtils.first(attachments);
                            final String boundary = "belnolia_" + StringUtils.replace(UUID.randomUUID().toString(), "-", "");
                            final HttpResponse uploaded = HttpRequests.send(base + "/media", "POST", token, DeliveryOutbox.buildWhatsAppUpload((JSONObject) first.getFirst(), (byte[]) first.getSecond(), boundary), "multipart/form-data; boundary=" + boundary, options);
                            // The upload happens before `markSending`, so a rejected or dropped
                            // upload is recorded as a plain failure with no message sent.
                            if (200 > uploaded.statusCode() || uploaded.statusCode() >= 300)
                                throw new IllegalArgumentException(("WhatsApp media upload was rejected (HTTP " + uploaded.statusCode() + "). No message was sent. Check the template media type and token."));
                            mediaId = uploaded.json().getString("id");
                        }
                        // Approval is checked a second time because the media upload may take a
                        // while. A send revoked meanwhile is stopped before the message request.
                        if ((failure = DeliveryOutbox.checkApprovedSend(c, pending)) != null)
                            throw new IllegalStateException(failure.toString());
                        final byte[] body = DeliveryOutbox.buildWhatsAppTemplate(mediaId, snapshot).toString().getBytes(TextCharsets.UTF_8);
                        options.markSending();
                        response = HttpRequests.sendJson(base + "/messages", "POST", token, body, options, 16);
                    }
                    // Worked cases: 202 gives sent; 404 gives failed; 408 and 503 give unknown, as
                    // does a 3xx. Only clear client rejections, other than a timeout, are called
                    // failed.
                    if (200 <= response.statusCode() && response.statusCode() < 300) result = "sent";
                    else if (400 <= response.statusCode() && response.statusCode() < 500 && response.statusCode() != 408)
                        result = "failed";
                    else result = "unknown";
                    options.checkCancelled();
                    // A 401 disconnects the provider account so the stale token is not reused.
                    // Errors from the disconnect are swallowed so the result is still recorded.
                    if (response.statusCode() == 401) {
                        try {
                            CloudAccountManager.kind10.disconnectProvider(c, provider, token);
                        } catch (Exception ignored) {
                        }
                    }
                    String id = "";
                    if (Equality.areEqual(result, "sent")) {
                        // The provider message id comes from `id` for Gmail and from the first
                        // entry of `messages` for WhatsApp. Outlook gives none.
                        id = Equality.areEqual(provider, "gmail") ? response.json().getString("id") : Equality.areEqual(provider, "whatsapp") ? response.json().getJSONArray("messages").getJSONObject(0).getString("id") : "";
                        // After a WhatsApp send that the outbox accepted, the stored WhatsApp
                        // config is marked verified. If no config exists yet, it starts as an
                        // empty object.
                        if (outbox.recordSendResult(c, reminderId, "sent", "", id, options) && Equality.areEqual(provider, "whatsapp")) {
                            CredentialStore store = CredentialStore.instance;
                            String saved = store.getCredential(c, "whatsapp.config");
                            JSONObject config = new JSONObject(saved == null ? "{}" : saved);
                            config.put("verified", true);
                            store.putCredential(c, "whatsapp.config", config.toString());
                        }
                    } else {
                        // Non-2xx responses are recorded with a message that says whether
                        // acceptance is uncertain or the request was rejected. No retry is
                        // attempted.
                        outbox.recordSendResult(c, reminderId, result, Equality.areEqual(result, "unknown") ? ("The provider returned HTTP " + response.statusCode() + "; acceptance is uncertain. No retry was made. Check the provider before sending again.") : ("The provider rejected this request (HTTP " + response.statusCode() + "). Check account access, recipient, attachment limits and approved template. Nothing was automatically retried."), "", options);
                    }
                } catch (Exception failure) {
                    // If sending had begun, any exception is recorded as unknown. Otherwise the
                    // two argument and state exceptions show their own message, and every other
                    // exception gets the generic network message.
                    outbox.recordSendResult(c, reminderId, options.sending ? "unknown" : "failed", options.sending ? "The connection ended without a reliable send result. The provider may have accepted it. No retry was made; check its Sent folder or logs before sending again." : (failure instanceof IllegalArgumentException || failure instanceof IllegalStateException) ? failure.getMessage() == null ? "Preparation failed. Review the account and message." : failure.getMessage() : "The account or network was unavailable before the message send began. Reconnect or restore internet, then review this follow-up.", "", options);
                }
            } finally {
                // Runs on every path so the reminder is no longer marked as an active send, even
                // if recording the result itself threw.
                DeliveryOutbox.activeSendIds.remove(reminderId);
            }
            // Reads back under the outbox lock the record that was just written and returns it as
            // a map. If no record has this id, it throws.
            synchronized (outbox) {
                ArrayList records = DeliveryOutbox.loadRecords(c);
                for (Object record : records)
                    if (Equality.areEqual(((JSONObject) record).optString("id"), reminderId))
                        return DeliveryOutbox.toResultMap((JSONObject) record);
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
    }

    /**
     * The cast to the erased type parameter does nothing at run time, so a checked exception is
     * thrown without being declared or wrapped. The return type only lets callers write `throw`.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Kind 6 restore layout: first is the password, second the backup URI, third the activity,
     * fourth the restore request.
     */
    public BackgroundOperation(MainActivity activity, Uri uri, String password, BackupRequest context) {
        this.kind = 6;
        this.third = activity;
        this.second = uri;
        this.first = password;
        this.fourth = context;
    }

    /**
     * Kind 7 layout: first is the activity, second the callback, third the URI, fourth the
     * options. Kind 7 has no case of its own, so it runs the default branch.
     */
    public BackgroundOperation(MainActivity activity, Uri uri, Map options, final FileSelectionScope callback) {
        this.kind = 7;
        this.first = activity;
        this.third = uri;
        this.fourth = options;
        this.second = callback;
    }

    /**
     * Kind 3 layout: first is the request id, second the result to complete, third the activity,
     * fourth the call arguments.
     */
    public BackgroundOperation(MainActivity activity, String requestId, ChannelReplyResult result, ArgumentMap scope) {
        this.kind = 3;
        this.third = activity;
        this.first = requestId;
        this.second = result;
        this.fourth = scope;
    }

    /**
     * Generic layout for kinds 4 and 5: first is the target, second the extra value, third the
     * activity, fourth the callback.
     */
    public BackgroundOperation(Object target, MainActivity mainActivity, Object extra, Object callback, int kind) {
        this.kind = kind;
        this.first = target;
        this.third = mainActivity;
        this.second = extra;
        this.fourth = callback;
    }

    /**
     * Generic layout for kinds 1 and 2: first is the name or id, second the target, third the
     * extra value, fourth the callback.
     */
    public BackgroundOperation(Object target, String name, Object extra, Object callback, int kind) {
        this.kind = kind;
        this.second = target;
        this.first = name;
        this.third = extra;
        this.fourth = callback;
    }

    @Override
    public final Object run() {
        // Each throwable goes out through `rethrowUnchecked`, which lets checked exceptions reach
        // the caller even though `run` declares none.
        try {
        switch (this.kind) {
            case 0 -> {
                String action = (String) this.first;
                Context context = (Context) this.second;
                String serviceId = (String) this.third;
                Map service = (Map) this.fourth;
                switch (action) {
                    case "secretStatus" -> {
                        // Reports only whether a credential exists under this id; the value itself
                        // is not returned.
                        return CredentialStore.instance.hasCredential(context, serviceId);
                    }
                    case "setSecret" -> {
                        Object rawValue = service.get("value");
                        String text = rawValue instanceof String ? (String) rawValue : null;
                        String value = text == null ? "" : text;
                        // A non-string value becomes an empty string. After trimming, an empty or
                        // all-whitespace value fails with a prompt and nothing is stored.
                        String credentialValue = KotlinTextUtils.trim(value).toString();
                        if (credentialValue.length() <= 0)
                            MethodCallHandler.fail("Enter a value before saving.");
                        else CredentialStore.instance.putCredential(context, serviceId, credentialValue);
                        return null;
                    }
                    case "getSecret" -> {
                        return CredentialStore.instance.getCredential(context, serviceId);
                    }
                    case "deleteSecret" -> {
                        CredentialStore.instance.removeCredential(context, serviceId);
                        return null;
                    }
                    default -> {
                        // An unknown action name fails instead of silently doing nothing.
                        CheckFailures.error("Unsupported credential operation.");
                        return null;
                    }
                }
            }
            case 1 -> {
                return sendFollowUp();
            }
            case 2 -> {
                final VoiceController voiceController = (VoiceController) this.second;
                String requestId = (String) this.first;
                String languageTag = (String) this.third;
                String text = (String) this.fourth;
                // Speaks only if this request is still the controller's current one. A superseded
                // request returns quietly without an error.
                if (Equality.areEqual(voiceController.speakingRequestId, requestId)) {
                    TextToSpeech engine = voiceController.tts;
                    String languageCode = languageTag == null ? null
                            : KotlinTextUtils.trim(languageTag).toString().toLowerCase(Locale.US);
                    // The names english, french and arabic map to fixed locales. An absent, empty
                    // or `auto` value uses the device default, and anything else is read as a
                    // language tag.
                    Locale locale = languageCode == null ? Locale.getDefault() : switch (languageCode) {
                        case "english" -> Locale.ENGLISH;
                        case "french" -> Locale.FRENCH;
                        case "arabic" -> Locale.forLanguageTag("ar");
                        case "", "auto" -> Locale.getDefault();
                        default -> Locale.forLanguageTag(languageTag);
                    };
                    AudioManager audio = voiceController.context.getSystemService(AudioManager.class);
                    // The call-mode check comes first, so an active call blocks speech even when a
                    // voice is available.
                    if (AudioState.isCallMode(audio.getMode()))
                        voiceController.postError(requestId, "error", "Spoken replies are paused while a phone or WhatsApp call is active.");
                    else if (engine == null || engine.setLanguage(locale) < 0)
                        voiceController.postError(requestId, "error", "This language is unavailable in the phone's speech engine.");
                    else {
                        // A null engine or a negative `setLanguage` result, meaning missing data
                        // or an unsupported language, has already been reported above.
                        Set<Voice> voices = engine.getVoices();
                        Voice selected;
                        if (voices != null) {
                            // Only offline voices for the requested language qualify.
                            ArrayList<Voice> matching = new ArrayList<>();
                            for (Voice voice : voices)
                                if (Equality.areEqual(voice.getLocale().getLanguage(), locale.getLanguage())
                                        && !voice.isNetworkConnectionRequired())
                                    matching.add(voice);
                            // Picks the first voice after sorting the matches with the
                            // locale-aware comparator. No match leaves `selected` null, which asks
                            // the user to install an offline voice.
                            selected = (Voice) ListUtils.firstOrNull(ListUtils.sortedWith(matching,
                                    new VoiceLocaleComparator(0, locale)));
                        } else selected = null;
                        // `QUEUE_FLUSH` drops any queued speech, and the request id becomes the
                        // utterance id, which ties engine callbacks back to this request.
                        if (selected == null || engine.setVoice(selected) == -1)
                            voiceController.postError(requestId, "error", "Install an offline voice for this language in Android text-to-speech settings.");
                        else if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, requestId) == TextToSpeech.ERROR)
                            voiceController.postError(requestId, "error", "The phone could not speak this reply.");
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 3 -> {
                MainActivity activity = (MainActivity) this.third;
                String requestId = (String) this.first;
                ChannelReplyResult result = (ChannelReplyResult) this.second;
                ArgumentMap params = (ArgumentMap) this.fourth;
                // Recording starts only when this request is still the pending one and the app is
                // visible. Otherwise the caller is told the voice input was cancelled.
                if (Equality.areEqual(activity.pendingVoiceRequestId, requestId) && activity.appVisible) {
                    Entries.pauseWakeService(activity);
                    // Clearing the pending id makes a repeated delivery of the same request fail
                    // instead of starting a second recording.
                    activity.pendingVoiceRequestId = null;
                    VoiceController controller = activity.assistantSession;
                    String source = MainActivity.stringArgument(params, "mode", "vad");
                    // The recording mode defaults to `vad`, and the length limit defaults to 120
                    // seconds when `maxSeconds` is absent.
                    Integer seconds = (Integer) params.argument("maxSeconds");
                    result.success(controller.startRecording(seconds == null ? 120 : seconds, requestId, source));
                    return UnitValue.INSTANCE;
                } else {
                    MethodCallHandler.fail("Voice input was cancelled. Tap the microphone again.");
                    return null;
                }
            }
            case 4 -> {
                MainActivity.handleLiveCall((ActiveCallState) this.first, (MainActivity) this.third,
                        (LiveVoiceCallManager) this.second, (ChannelReplyResult) this.fourth);
                return UnitValue.INSTANCE;
            }
            case 5 -> {
                Intent intent = (Intent) this.first;
                MainActivity activity = (MainActivity) this.third;
                FileSelectionScope success = (FileSelectionScope) this.second;
                Limits failure = (Limits) this.fourth;
                ArrayList<Uri> uris = new ArrayList<>();
                // A multi-select result lists its files in the clip data. The single-file data URI
                // is used only when the clip gives none.
                ClipData clip = intent.getClipData();
                if (clip != null)
                    for (int i = 0; i < clip.getItemCount(); i++)
                        uris.add(clip.getItemAt(i).getUri());
                if (uris.isEmpty()) {
                    Uri single = intent.getData();
                    if (single != null) uris.add(single);
                }
                // All gathered URIs are passed to the import together with success and failure
                // callbacks. An empty list is passed through too.
                return AttachmentImports.importFiles(activity, success, uris, failure, null);
            }
            case 6 -> {
                MainActivity m = (MainActivity) this.third;
                Uri uri = (Uri) this.second;
                String password = (String) this.first;
                BackupRequest context = (BackupRequest) this.fourth;
                MessageChannel channel = new MessageChannel(0);
                // The progress reporter is called with true at phase boundaries and with false
                // once per copied chunk or file.
                MultiActionTask progress = new MultiActionTask(channel, m, context, 3);
                progress.report(Boolean.TRUE);
                // Refuses to start while another restore is pending, then calls `restorePending(m,
                // false)` under the same lock before staging begins.
                synchronized (LocalDataStore.lock) {
                    if (LocalDataStore.pendingRestoreFile != null)
                        throw new IllegalArgumentException("Finish the pending restore first.");
                    LocalDataStore.restorePending(m, false);
                }
                final String restoreId = UUID.randomUUID().toString();
                // Entries are unpacked into a fresh cache directory named with a random id. The
                // outer finally always deletes it.
                final File staging = new File(m.getCacheDir(), "restore_" + restoreId);
                staging.mkdirs();
                String restoredState;
                try {
                    try {
                        final Set<String> names = new LinkedHashSet<>();
                        // `openInputStream` can return null for a provider without content, and
                        // that is turned into a readable error here.
                        InputStream raw = m.getContentResolver().openInputStream(uri);
                        if (raw == null) throw new IllegalStateException("Cannot open the selected backup file.");
                        String stateJson = null;
                        try (InputStream input = raw) {
                            DataInputStream source = new DataInputStream(new BufferedInputStream(input));
                            // The backup starts with an 8-byte format marker that must match
                            // exactly, then a 16-byte salt and an 8-byte stream prefix, all read
                            // before decryption.
                            byte[] rawMagic = new byte[8]; source.readFully(rawMagic);
                            if (!new String(rawMagic, TextCharsets.UTF_8).equals("EGETYBK2")) throw new IllegalArgumentException("This is not a supported Circles AI backup.");
                            byte[] salt = new byte[16]; source.readFully(salt);
                            byte[] streamPrefix = new byte[8]; source.readFully(streamPrefix);
                            // The key is derived from the password and the salt just read. The
                            // decrypting stream feeds the ZIP reader, and both are closed
                            // together.
                            try (EncryptedBackupInputStream encrypted = new EncryptedBackupInputStream(source, LocalDataStore.deriveKey(password, salt), streamPrefix);
                                 ZipInputStream zip = new ZipInputStream(encrypted)) {
                                ZipEntry entry; int entryCount = 0; long expandedTotal = 0;
                                while ((entry = zip.getNextEntry()) != null) {
                                    // Worked limit: entry number 10,002 is rejected. Any directory
                                    // entry is rejected at once.
                                    if (++entryCount > 10_001 || entry.isDirectory()) throw new IllegalArgumentException("The backup has too many or invalid entries.");
                                    // Each entry name may appear only once, so a later entry
                                    // cannot overwrite an earlier one in staging.
                                    if (!names.add(entry.getName())) throw new IllegalArgumentException("The backup contains duplicate files.");
                                    ByteArrayOutputStream stateBytes;
                                    OutputStream destination;
                                    // `state.json` is collected in memory. Every other entry must
                                    // sit under `media/` and is written into staging under the
                                    // rest of its name.
                                    if (Equality.areEqual(entry.getName(), "state.json")) {
                                        stateBytes = new ByteArrayOutputStream();
                                        destination = stateBytes;
                                    } else {
                                        if (!entry.getName().startsWith("media/")) throw new IllegalArgumentException("Unexpected backup entry.");
                                        String relative = KotlinTextUtils.removePrefix(entry.getName(), "media/");
                                        LocalDataStore.libraryFile(m, relative);
                                        destination = new FileOutputStream(new File(staging, relative));
                                        stateBytes = null;
                                    }
                                    try (OutputStream target = destination) { byte[] buffer = new byte[65536]; long entrySize = 0; int read;
                                        while ((read = zip.read(buffer)) >= 0) { progress.report(Boolean.FALSE); entrySize += read; expandedTotal += read;
                                            // Limits are checked after each read but before the
                                            // write, so the chunk that crosses them is never
                                            // stored. Worked case: 2,147,483,649 bytes in total,
                                            // or 1,073,741,825 in one entry, aborts.
                                            if (expandedTotal > 2_147_483_648L || entrySize > 1_073_741_824L) throw new IllegalArgumentException("The backup exceeds the 2 GB import limit or a file exceeds 1 GB.");
                                            // The record file is held in memory, so it has a much
                                            // lower cap of 31,457,280 bytes (30 MiB).
                                            if (stateBytes != null && entrySize > 31_457_280L) throw new IllegalArgumentException("The backup record file is too large.");
                                            target.write(buffer, 0, read); } }
                                    // Decoded as UTF-8 only after the whole entry is read. A later
                                    // `state.json` cannot occur because duplicate names are
                                    // refused.
                                    if (stateBytes != null) stateJson = stateBytes.toString("UTF-8");
                                    zip.closeEntry();
                                }
                                // Read the decrypted stream to its end before closing it.
                                final byte[] probe = new byte[8192];
                                while (encrypted.read(probe) >= 0) {}
                            }
                        }
                        // A backup made only of media files is rejected.
                        if (stateJson == null) throw new IllegalStateException("The backup does not contain client records.");
                        final JSONObject state = LocalDataStore.parseBackup(stateJson);
                        // Saved assistant jobs are removed from the settings, so restored state
                        // never carries them.
                        state.getJSONObject("settings").remove("assistantJobs");
                        // A missing `media` array counts as empty, so a backup with no library
                        // files still restores.
                        final JSONArray media = state.optJSONArray("media") == null ? new JSONArray() : state.getJSONArray("media");
                        final Map<String, String> mediaNames = new LinkedHashMap<>();
                        // Each listed path must have a staged file. It is then given a unique
                        // library name, and the record's path is rewritten to that name.
                        for (int index = 0; index < media.length(); index++) {
                            JSONObject item = media.getJSONObject(index);
                            String requested = item.getString("path");
                            LocalDataStore.libraryFile(m, requested);
                            if (!new File(staging, requested).isFile()) throw new IllegalArgumentException("The backup is missing a library file.");
                            String target = mediaNames.get(requested);
                            // Entries that repeat a path share one target name, so the file is
                            // copied once and every record points to the same copy.
                            if (target == null) { target = LocalDataStore.uniqueFileName(requested); mediaNames.put(requested, target); }
                            item.put("path", target);
                        }
                        progress.report(Boolean.TRUE);
                        restoredState = state.toString();
                        byte[] restoredBytes = restoredState.getBytes(TextCharsets.UTF_8);
                        // The rewritten state is limited to 31,457,280 bytes as well, since
                        // renamed paths can make it longer than the archived file.
                        if (restoredBytes.length > 30 * 1024 * 1024) throw new IllegalArgumentException("The restored record file exceeds the 30 MB limit.");
                        final List<File> promoted = new ArrayList<>();
                        try {
                            synchronized (LocalDataStore.lock) {
                                // Checked again under the lock because another restore may have
                                // started while this archive was being unpacked.
                                if (LocalDataStore.pendingRestoreFile != null) throw new IllegalArgumentException("Finish the pending restore first.");
                                // An encrypted pending-restore file left over from an earlier run
                                // blocks a new restore until the app has reconciled it on
                                // reopening.
                                if (LocalDataStore.instance.readEncrypted(m, "restore_pending.bin") != null) throw new IllegalArgumentException("The previous restore has not been reconciled. Reopen the app before restoring again.");
                                LocalDataStore.instance.writeEncrypted(m, new JSONArray(ListUtils.toList(mediaNames.values())).toString(),
                                        "restore_pending.bin");
                                // The target names are stored in the encrypted pending file before
                                // any copy, so files already copied can be found after a crash.
                                LocalDataStore.pendingRestoreFile = restoreId;
                            }
                            // Copies each staged file to its library name. It is added to
                            // `promoted` before the copy starts, so a copy that fails halfway is
                            // still deleted.
                            for (var restored : mediaNames.entrySet()) {
                                File source = new File(staging, restored.getKey()), destination = LocalDataStore.libraryFile(m, restored.getValue());
                                promoted.add(destination); progress.report(Boolean.FALSE);
                                try (FileInputStream input = new FileInputStream(source);
                                     FileOutputStream output = new FileOutputStream(destination)) {
                                    Entries.copyStream(input, output);
                                }
                            }
                        } catch (Exception error) {
                            // Undo the partially copied media and the pending restore marker.
                            for (File restored : promoted) restored.delete();
                            // The pending marker is rolled back only if it still belongs to this
                            // restore, so a newer restore's marker is left alone.
                            synchronized (LocalDataStore.lock) { if (Equality.areEqual(LocalDataStore.pendingRestoreFile, restoreId)) LocalDataStore.restorePending(m, false); }
                            throw error;
                        }
                        progress.report(Boolean.TRUE);
                    } catch (Exception error) {
                        // A failed AEAD tag anywhere in the chain means a wrong password or a damaged file.
                        DispatchFunction next = new DispatchFunction(29);
                        // Walks the throwable and the further throwables produced by the sequence.
                        // The first authentication-tag failure found becomes the password or
                        // damage message.
                        SequenceIterator causes = new SequenceIterator(new GeneratedSequence(new CapturedValue(6, error), 2, next));
                        while (causes.hasNext()) {
                            if ((Throwable) causes.next() instanceof AEADBadTagException)
                                throw new IllegalArgumentException("The backup password is incorrect, or the file is damaged.");
                        }
                        throw error;
                    }
                } finally {
                    // The staging directory is deleted on success and on failure alike, and after
                    // copying no staged data is needed.
                    KotlinFiles.deleteRecursively(staging);
                }
                try {
                    // Owner check, job reset, memory pruning, the wake service restart and,
                    // last, the access replacement run under one lock. If any of them throws,
                    // the pending restore is rolled back before rethrowing.
                    synchronized (CloudAccountManager.kind6) {
                        CloudAccountManager.kind9.verifyBackupOwner(m, context);
                        AssistantRuntime.notifyScope("backupRestore");
                        AssistantJobs.instance.resetWorkspace(m, context.workspace);
                        FollowUpReminders.KIND_7.pruneMemoryFor(m, context.workspace);
                        Entries.restartWakeService(m);
                        OfflineCrmAccess.replaceWorkspaceAccess(m, context.workspace);
                    }
                    // The returned string is the state with rewritten media paths and without
                    // assistant jobs, not the raw `state.json`.
                    return restoredState;
                } catch (Exception error) {
                    // A failure in the locked steps undoes the pending restore before the
                    // exception is rethrown.
                    LocalDataStore.restorePending(m, false); throw error;
                }
            }
            default -> {
                MainActivity activity = (MainActivity) this.first;
                Uri uri = (Uri) this.third;
                Map options = (Map) this.fourth;
                FileSelectionScope callback = (FileSelectionScope) this.second;
                // Default branch, which kind 7 also reaches: opens the URI and hands the activity,
                // options and callback on in a kind-4 activity callback.
                return FileTransfers.open(activity, uri, new ActivityCallback(4, activity, options, callback));
            }
        }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }
}
