import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.belnolia.belnolia_crm.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AssistantRuntime;
import unnamed.ChannelMessenger;
import unnamed.ErrorEnvelopeException;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

/**
 * Plays the Dart side of the app: launches MainActivity under Robolectric (Android's host here),
 * registers itself as Dart on the engine's messenger and sends the method calls of the file named
 * by -Dcalls over belnolia.crm/native through the real codec. Each input line is one JSON object:
 *   {"method": "...", "arguments": {...}}        a call; {"$bytes": "<base64>"} passes bytes
 *   {"launchIntent": {"action": "...", "data": "...", "extras": {...}}}   first line only: how the app starts
 *   {"file": {"path": "...", "text": "..."}}     makes a file (or "base64" instead of "text")
 *   {"activityResult": {"resultCode": -1, "data": "file:///...", "clip": ["..."]}}  answers the last activity started
 * It prints one JSON line per reply ({"method","result"} or {"method","error"} or {"method","notImplemented"})
 * and per call the app makes toward Dart ({"toDart":{"method","arguments"}}).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static final String CHANNEL = "belnolia.crm/native";

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (!lines.isEmpty() && lines.get(0).contains("\"launchIntent\"")) {
            launch = intentOf(new JSONObject(lines.remove(0)).getJSONObject("launchIntent"));
        }
        // Robolectric has no AndroidKeyStore: the device's keystore is played by the tests' stand-in.
        com.belnolia.belnolia_crm.TestKeyStore.install();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        ChannelMessenger messenger = AssistantRuntime.engine.dartRunner.messenger;
        messenger.setDartHandler(CHANNEL, (message, reply) -> {
            MethodCall call = MethodCallCodec.INSTANCE.decodeMethodCall(message);
            try {
                print(new JSONObject().put("toDart", new JSONObject()
                        .put("method", call.method).put("arguments", json(call.arguments))));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            reply.reply(MethodCallCodec.INSTANCE.encodeValue(null));
        });
        // Voice preview states come as plain messages on their own channel.
        messenger.setDartHandler("belnolia.crm/voicePreview", (message, reply) -> {
            try {
                print(new JSONObject().put("toDart", new JSONObject().put("channel", "belnolia.crm/voicePreview")
                        .put("message", json(unnamed.StandardCodec.INSTANCE.decodeMessage(message)))));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            reply.reply(null);
        });
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            JSONObject input = new JSONObject(line);
            if (input.has("file")) {
                makeFile(input.getJSONObject("file"));
            } else if (input.has("activityResult")) {
                answerActivity(activity, input.getJSONObject("activityResult"));
            } else {
                send(activity, messenger, input.getString("method"), value(input.opt("arguments")));
            }
        }
        controller.pause().stop().destroy();
    }

    /**
     * Sends a call and waits for its reply, which is printed when it arrives; a call that opened an
     * activity for a result answers after the activityResult line that follows.
     */
    static void send(Activity activity, ChannelMessenger messenger, String method, Object arguments) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        messenger.sendFromDart(CHANNEL,
                MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall(method, 22, arguments)),
                reply -> {
                    JSONObject out = new JSONObject();
                    try {
                        out.put("method", method);
                        if (reply == null) {
                            out.put("notImplemented", true);
                        } else {
                            try {
                                out.put("result", json(MethodCallCodec.INSTANCE.decodeEnvelope(reply)));
                            } catch (ErrorEnvelopeException e) {
                                out.put("error", new JSONObject().put("code", e.code)
                                        .put("message", e.getMessage()).put("details", json(e.details)));
                            }
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    outcome.set(out);
                    print(out);
                });
        // Replies may come from background work: run the main looper until one arrives, an activity
        // waits for a result, or 30 s pass.
        for (int i = 0; i < 3000 && outcome.get() == null
                && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (outcome.get() == null && shadowOf(activity).peekNextStartedActivityForResult() == null) {
            print(new JSONObject().put("method", method).put("pending", "no reply within 30 s"));
        }
    }

    static void answerActivity(Activity activity, JSONObject result) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            print(new JSONObject().put("activityResult", "no activity is waiting for a result"));
            return;
        }
        Intent data = new Intent();
        if (result.has("data")) data.setData(Uri.parse(result.getString("data")));
        JSONArray clip = result.optJSONArray("clip");
        if (clip != null && clip.length() > 0) {
            ClipData clipData = ClipData.newRawUri(null, Uri.parse(clip.getString(0)));
            for (int i = 1; i < clip.length(); i++) clipData.addItem(new ClipData.Item(Uri.parse(clip.getString(i))));
            data.setClipData(clipData);
        }
        shadowOf(activity).receiveResult(started.intent, result.optInt("resultCode", Activity.RESULT_OK), data);
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static void makeFile(JSONObject file) throws Exception {
        File target = new File(file.getString("path"));
        target.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(file.has("base64") ? Base64.decode(file.getString("base64"), Base64.DEFAULT)
                    : file.optString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    static Intent intentOf(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN));
        if (spec.has("data")) intent.setData(Uri.parse(spec.getString("data")));
        if (spec.has("type")) intent.setType(spec.getString("type"));
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.getString(key));
            }
        }
        return intent;
    }

    /** JSON input to codec values: objects to maps, arrays to lists, {"$bytes": base64} to byte[]. */
    static Object value(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$bytes")) return Base64.decode(object.getString("$bytes"), Base64.DEFAULT);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(value(array.get(i)));
            return list;
        }
        return json;
    }

    /** Codec values to JSON output; byte arrays print as {"$bytes": base64}. */
    static Object json(Object value) throws Exception {
        if (value == null) return JSONObject.NULL;
        if (value instanceof byte[]) return new JSONObject().put("$bytes", Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) array.put(json(item));
            return array;
        }
        return value;
    }

    static synchronized void print(JSONObject line) {
        System.out.println(line);
        System.out.flush();
    }
}
