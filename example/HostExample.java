import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.role.RoleManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricPrompt;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.telecom.Call;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belnolia.belnolia_crm.CrmCallScreeningService;
import com.belnolia.belnolia_crm.CrmMediaViewerActivity;
import com.belnolia.belnolia_crm.DeviceKeyStore;
import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.PhoneAudio;
import com.belnolia.belnolia_crm.PhoneContacts;
import com.belnolia.belnolia_crm.PhoneDocuments;
import com.belnolia.belnolia_crm.PhoneSigner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.AssistantRuntime;
import unnamed.ChannelMessenger;
import unnamed.ErrorEnvelopeException;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

/**
 * Plays the Dart side of the app and Android's part where a phone or its owner acts: launches
 * MainActivity under Robolectric (Android's host here), registers itself as Dart on the engine's
 * messenger and sends the method calls of the file named by -Dcalls over belnolia.crm/native
 * through the real codec. README's Start section lists every kind of input line. It prints one
 * JSON line per reply, per call the app makes toward Dart, per activity the app opens, per
 * service started or stopped and per alarm or job that comes due.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostExample.OrderedServices.class)
public class HostExample {
    static final String CHANNEL = "belnolia.crm/native";
    static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    static final Map<String, String> PERMISSIONS = Map.of(
            "microphone", "android.permission.RECORD_AUDIO",
            "contacts", "android.permission.READ_CONTACTS",
            "location", "android.permission.ACCESS_FINE_LOCATION",
            "phoneState", "android.permission.READ_PHONE_STATE",
            "notifications", "android.permission.POST_NOTIFICATIONS");

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The last result of each method, for ${method.key} in later arguments. */
    final Map<String, Object> replies = new HashMap<>();
    /** Activities opened for a result and not answered yet. */
    final ArrayDeque<Intent> forResult = new ArrayDeque<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final Map<Integer, Long> jobRuns = new HashMap<>();
    final Set<Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The open permission screen, started for a result by the activity's permission request. */
    ShadowActivity.IntentForResult permissionScreen;
    /** The call whose reply waits for an activity result or a permission answer. */
    String waitingMethod;
    AtomicReference<Object> waitingOutcome;
    ServiceController<CrmCallScreeningService> screening;
    BiometricPrompt shownPrompt;
    /** The phone's network, active unless the phone is offline. */
    NetworkInfo phoneNetwork;
    /** The app's own screens other than MainActivity that are open, with the last line printed for each. */
    final Map<ActivityController<? extends Activity>, String> screens = new LinkedHashMap<>();
    long lastTick;
    /** The speech engine the app made last, and how many of its utterances were printed. */
    TextToSpeech speechEngine;
    int spoken;
    int startId;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        app = RuntimeEnvironment.getApplication();
        // What a phone has: a keystore, a boot count, a documents provider over its storage, a contacts provider.
        DeviceKeyStore.install();
        Settings.Global.putInt(app.getContentResolver(), "boot_count", 1);
        PhoneDocuments.install(app, new File("/"));
        PhoneContacts.install(app);
        unnamed.ServerStandIns.install();
        // The phone's package parser reads the signer of the installed app and of downloaded APKs.
        PhoneSigner.install(app);
        setUpPhone();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (!lines.isEmpty() && lines.get(0).contains("\"launchIntent\"")) {
            launch = intentOf(new JSONObject(lines.remove(0)).getJSONObject("launchIntent"));
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true);
        activity = controller.get();
        phoneDevices();
        lastTick = System.currentTimeMillis();
        ChannelMessenger messenger = AssistantRuntime.engine.dartRunner.messenger;
        messenger.setDartHandler(CHANNEL, (message, reply) -> {
            MethodCall call = MethodCallCodec.INSTANCE.decodeMethodCall(message);
            print(object("toDart", object("method", call.method, "arguments", json(call.arguments))));
            reply.reply(MethodCallCodec.INSTANCE.encodeValue(null));
        });
        // Voice preview states come as plain messages on their own channel.
        messenger.setDartHandler("belnolia.crm/voicePreview", (message, reply) -> {
            print(object("toDart", object("channel", "belnolia.crm/voicePreview",
                    "message", json(unnamed.StandardCodec.INSTANCE.decodeMessage(message)))));
            reply.reply(null);
        });
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            JSONObject input = new JSONObject(line);
            if (input.has("method")) {
                send(messenger, input.getString("method"), value(input.opt("arguments")));
            } else if (input.has("file")) {
                makeFile(input.getJSONObject("file"));
            } else if (input.has("activityResult")) {
                answerActivity(input.getJSONObject("activityResult"));
            } else if (input.has("permissionDialog")) {
                answerPermissions("allow".equals(input.getString("permissionDialog")));
            } else if (input.has("grant")) {
                grant(input.getJSONArray("grant"));
            } else if (input.has("launchIntent")) {
                controller.newIntent(intentOf(input.getJSONObject("launchIntent")));
            } else if (input.has("account")) {
                // The account's authenticator has a Gmail send token for it, as Google's does once allowed.
                Account account = new Account(input.getString("account"), "com.google");
                shadowOf(AccountManager.get(app)).addAccount(account);
                AccountManager.get(app).setAuthToken(account, unnamed.GmailServer.SCOPE, "device-" + java.util.UUID.randomUUID());
                PhoneContacts.offerSyncAdapters(app);
            } else if (input.has("wait")) {
                tick(input.getLong("wait"));
            } else if (input.has("advance")) {
                advance(input.getLong("advance"));
            } else if (input.has("boot")) {
                boot();
            } else if (input.has("ring")) {
                ring(input.getString("ring"));
            } else if (input.has("screenLock")) {
                screenLock(input.getBoolean("screenLock"));
            } else if (input.has("unlock")) {
                unlock(input.getString("unlock"));
            } else if (input.has("install")) {
                install(input.getJSONObject("install"));
            } else if (input.has("network")) {
                network(input.getString("network").equals("online"));
            } else if (input.has("background")) {
                background(input.getBoolean("background"));
            } else if (input.has("contact")) {
                addContact(input.getJSONObject("contact"));
            } else if (input.has("microsoftSignIn")) {
                microsoftSignIn(input.getJSONObject("microsoftSignIn"));
            } else if (input.has("lock")) {
                shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(input.getBoolean("lock"));
            } else if (input.has("location")) {
                locate(input.getJSONObject("location"));
            } else if (input.has("tap")) {
                tap(input.getInt("tap"), input.optString("action", null));
            }
            tick(300);
        }
        controller.pause().stop().destroy();
        tick(300);
        try (ContentProviderClient contacts = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY)) {
            contacts.getLocalContentProvider().shutdown();
        }
    }

    /**
     * Sends a call and waits for its reply, which is printed when it arrives; a call that opened an
     * activity for a result or a permission dialog answers after the line that answers it.
     */
    void send(ChannelMessenger messenger, String method, Object arguments) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        messenger.sendFromDart(CHANNEL,
                MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall(method, 22, arguments)),
                reply -> {
                    JSONObject out = object("method", method);
                    try {
                        if (reply == null) {
                            out.put("notImplemented", true);
                        } else {
                            try {
                                Object result = json(MethodCallCodec.INSTANCE.decodeEnvelope(reply));
                                replies.put(method, result);
                                // The reviewed beta's APK path exists once the review does.
                                if (method.equals("prepareBetaUpdate")) PhoneSigner.install(app);
                                out.put("result", result);
                            } catch (ErrorEnvelopeException e) {
                                out.put("error", object("code", e.code, "message", e.getMessage(), "details", json(e.details)));
                            }
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    outcome.set(out);
                    print(out);
                });
        awaitReply(method, outcome);
    }

    /**
     * Replies may come from background work: runs the host until the reply arrives, the person is
     * asked something (personAsked), or 30 s pass. A call still waiting on an activity or a dialog is
     * awaited again once that is answered.
     */
    void awaitReply(String method, AtomicReference<Object> outcome) throws Exception {
        waitingMethod = null;
        for (int i = 0; i < 3000 && outcome.get() == null && !personAsked(); i++) {
            tick(10);
        }
        if (outcome.get() != null) return;
        if (!personAsked()) {
            print(object("method", method, "pending", "no reply within 30 s"));
        } else {
            waitingMethod = method;
            waitingOutcome = outcome;
        }
    }

    /** True while an activity waits for a result, or a permission dialog or the unlock prompt is open. */
    boolean personAsked() {
        return !forResult.isEmpty() || permissionScreen != null || unlockPromptOpen();
    }

    /** After an answer to an activity or a dialog, waits for the reply of the call that opened it. */
    void awaitWaitingReply() throws Exception {
        if (waitingMethod != null) awaitReply(waitingMethod, waitingOutcome);
    }

    /**
     * Runs Android for about ms of real time in 10 ms steps: the main looper's clock moves with real
     * time, started activities are printed, services are started and stopped, and alarms and jobs
     * that are due run.
     */
    void tick(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; ; ) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastTick)));
            lastTick = now;
            watchActivities();
            watchServices();
            watchNotifications();
            watchUnlockPrompt();
            watchSpeech();
            fireDueAlarms();
            runDueJobs();
            if (System.currentTimeMillis() >= end) return;
            Thread.sleep(10);
        }
    }

    /** Prints each activity the app starts and keeps those started for a result (request code 0 or more). */
    void watchActivities() throws Exception {
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                print(object("permissionDialog", "open", "permissions",
                        new JSONArray(started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))));
                continue;
            }
            JSONObject line = describe(started);
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
                line.put("title", String.valueOf(started.getCharSequenceExtra(Intent.EXTRA_TITLE)));
                if (target != null) line.put("target", describe(target));
            }
            print(object("activityStarted", line));
            String screen = ownScreen(started);
            if (screen != null) openScreen(screen, started);
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) permissionScreen = started;
            else if (started.requestCode >= 0) forResult.add(started.intent);
        }
        watchScreens();
    }

    /** The class of the app's own activity, other than MainActivity, that an intent opens; null for any other. */
    String ownScreen(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        return component != null && component.getPackageName().equals(app.getPackageName())
                && !component.getClassName().equals(MainActivity.class.getName()) ? component.getClassName() : null;
    }

    /**
     * Creates, starts and resumes the screen, as Android does, with its own copy of the intent; a
     * single-top screen that is already on top gets it as a new intent instead.
     */
    void openScreen(String name, Intent started) throws Exception {
        Intent intent = new Intent(started);
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> open : screens.keySet()) top = open;
        int mode = app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).launchMode;
        if (top != null && top.get().getClass().getName().equals(name) && !top.get().isFinishing()
                && (mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            top.newIntent(intent);
        } else {
            screens.put(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup(), "");
        }
    }

    /**
     * Prints what each open screen shows whenever that changes: its texts, its images' sizes and
     * the viewer's player state. A screen that finishes is paused, stopped and destroyed.
     */
    void watchScreens() throws Exception {
        for (Iterator<Map.Entry<ActivityController<? extends Activity>, String>> it = screens.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ActivityController<? extends Activity>, String> entry = it.next();
            Activity screen = entry.getKey().get();
            JSONObject line = object("name", screen.getClass().getSimpleName());
            if (screen.isFinishing()) {
                // Paused and stopped first where it is not yet.
                entry.getKey().close();
                it.remove();
                print(object("screen", line.put("destroyed", true)));
                continue;
            }
            JSONArray shows = new JSONArray();
            shows(screen.findViewById(android.R.id.content), shows);
            line.put("shows", shows);
            MediaPlayer player = screen instanceof CrmMediaViewerActivity ? ((CrmMediaViewerActivity) screen).player : null;
            if (player != null) line.put("player", shadowOf(player).getState().toString());
            if (!line.toString().equals(entry.getValue())) print(object("screen", line));
            entry.setValue(line.toString());
        }
    }

    /** The visible texts and image sizes under view, in drawing order. */
    static void shows(View view, JSONArray out) throws Exception {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.put(((TextView) view).getText().toString());
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            out.put("image " + bitmap.getWidth() + "×" + bitmap.getHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) shows(((ViewGroup) view).getChildAt(i), out);
    }

    static JSONObject describe(Intent intent) throws Exception {
        JSONObject line = object("action", intent.getAction());
        if (intent.getData() != null) line.put("data", intent.getDataString());
        if (intent.getType() != null) line.put("type", intent.getType());
        if (intent.getPackage() != null) line.put("package", intent.getPackage());
        if (intent.getComponent() != null) line.put("component", intent.getComponent().getClassName());
        if (intent.getExtras() != null) {
            JSONObject extras = new JSONObject();
            for (String key : intent.getExtras().keySet()) {
                extras.put(key, describeExtra(intent.getExtras().get(key)));
            }
            line.put("extras", extras);
        }
        return line;
    }

    /** An extra as text; an intent, or each intent of an array, described as intents are. */
    static Object describeExtra(Object extra) throws Exception {
        if (extra instanceof Intent) return describe((Intent) extra);
        if (!(extra instanceof Object[])) return String.valueOf(extra);
        JSONArray items = new JSONArray();
        for (Object item : (Object[]) extra) items.put(describeExtra(item));
        return items;
    }

    /**
     * Prints each notification the app posts while its notifications are enabled, as the phone shows
     * it: id, channel, title and text. One posted while they are off is never shown.
     */
    void watchNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (!notified.add(posted.getNotification()) || !manager.areNotificationsEnabled()) continue;
            Bundle extras = posted.getNotification().extras;
            print(object("notification", object("id", posted.getId(), "channel", posted.getNotification().getChannelId(),
                    "title", String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)),
                    "text", String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)))));
        }
    }

    /**
     * Creates and starts each service the app starts, as Android does, and destroys it once stopped,
     * in the order the app asked.
     */
    void watchServices() throws Exception {
        for (Object[] asked; (asked = OrderedServices.asked.poll()) != null; ) {
            Intent intent = (Intent) asked[1];
            String name = intent.getComponent().getClassName();
            if (asked[0].equals("stop")) {
                destroy(name);
                continue;
            }
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                print(object("service", "created", "name", name));
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) destroy(name);
        }
    }

    /** Android's context records each service start and stop in the order the app asks. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class OrderedServices extends ShadowContextImpl {
        static final java.util.concurrent.ConcurrentLinkedQueue<Object[]> asked = new java.util.concurrent.ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            asked.add(new Object[] {"start", service});
            return super.startService(service);
        }

        @Implementation
        @Override
        protected ComponentName startForegroundService(Intent service) {
            asked.add(new Object[] {"start", service});
            return super.startForegroundService(service);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent service) {
            asked.add(new Object[] {"stop", service});
            return super.stopService(service);
        }
    }

    void destroy(String name) throws Exception {
        ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
            print(object("service", "destroyed", "name", name));
        }
    }

    /**
     * Moves the clock on by ms: the main looper's clock jumps and runs the work that falls due, due
     * jobs run, and the host waits in real time for the wall-clock alarms that fall due within ms,
     * which fire as AlarmManager fires them (the app reads the wall clock).
     */
    void advance(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        long end = System.currentTimeMillis() + ms, wait = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (wall && alarm.getTriggerAtMs() <= end) wait = Math.max(wait, alarm.getTriggerAtMs() - System.currentTimeMillis());
        }
        tick(Math.max(0, wait));
    }

    /** Sends each alarm whose trigger time has come (wall clock or elapsed time, by type). */
    void fireDueAlarms() throws Exception {
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() > (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime()) || alarm.operation == null) continue;
            manager.cancel(alarm.operation);
            print(object("alarm", describe(shadowOf(alarm.operation).getSavedIntent())));
            alarm.operation.send();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs each scheduled job as JobScheduler does once its constraints hold: a periodic job once a
     * period has passed since its last run, a one-off job once; a job that needs a network waits
     * while the phone is offline.
     */
    void runDueJobs() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        boolean offline = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (offline && job.getNetworkType() != JobInfo.NETWORK_TYPE_NONE) continue;
            Long last = jobRuns.get(job.getId());
            if (last != null && (!job.isPeriodic() || SystemClock.elapsedRealtime() - last < job.getIntervalMillis())) continue;
            jobRuns.put(job.getId(), SystemClock.elapsedRealtime());
            print(object("job", job.getId(), "service", job.getService().getClassName()));
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                    null, 0, false, false, false, null, null, null));
        }
    }

    /**
     * The phone's audio parts: the microphone delivers 20 ms of silence per read in real time, the
     * built-in speaker is a communication device, each stream's volume is half its maximum, and the
     * speech engine has offline voices for English, French and Arabic.
     */
    void phoneDevices() {
        PhoneAudio.install(app);
        AudioManager audio = app.getSystemService(AudioManager.class);
        for (int stream : ShadowAudioManager.ALL_STREAMS) audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream) / 2, 0);
        for (Locale locale : List.of(Locale.US, Locale.FRANCE, Locale.forLanguageTag("ar"))) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
            ShadowTextToSpeech.addVoice(new Voice(locale.toLanguageTag() + "-local", locale, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        }
    }

    /**
     * The speech engine: an engine the app makes reports itself ready, as the phone's does once
     * bound, and each utterance it speaks is printed with its voice's language. The engine tells the
     * utterance's progress listener that it started and is done.
     */
    void watchSpeech() {
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine == null) return;
        if (engine != speechEngine) {
            speechEngine = engine;
            spoken = 0;
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        for (List<String> texts = shadowOf(engine).getSpokenTextList(); spoken < texts.size(); spoken++) {
            print(object("speech", object("text", texts.get(spoken), "language", shadowOf(engine).getCurrentVoice().getLocale().toLanguageTag())));
        }
    }

    /** Each location provider of the phone gets a fix now at lat, lng with accuracy in meters. */
    void locate(JSONObject fix) throws Exception {
        LocationManager manager = app.getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            Location location = new Location(provider);
            location.setLatitude(fix.getDouble("lat"));
            location.setLongitude(fix.getDouble("lng"));
            location.setAccuracy((float) fix.getDouble("accuracy"));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Telecom hands an incoming call from number to the call-screening service. */
    void ring(String number) {
        if (screening == null) screening = Robolectric.buildService(CrmCallScreeningService.class).create();
        screening.get().onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + number))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        print(object("ring", number));
    }

    /**
     * The person enters a user code at Microsoft's verification address and signs in as account, or
     * declines; Microsoft refuses a code no sign-in is waiting for.
     */
    void microsoftSignIn(JSONObject entry) throws Exception {
        String code = String.valueOf(value(entry.getString("code")));
        String account = entry.optBoolean("decline") ? null : String.valueOf(value(entry.getString("account")));
        boolean known = unnamed.ServerStandIns.microsoft.enter(code, account);
        print(object("microsoftSignIn", !known ? "Microsoft does not know the code " + code : account == null ? "declined" : "signed in as " + account));
    }

    /**
     * The person taps the app's notification id, or its action with that title. An action's
     * PendingIntent is sent as Android sends it (a broadcast reaches its receiver). A tap on the
     * notification opens its activity: the open app gets a copy of the intent as a new intent, and
     * another screen of the app is started; an auto-cancel notification goes away.
     */
    void tap(int id, String action) throws Exception {
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (posted.getId() != id) continue;
            Notification notification = posted.getNotification();
            for (int i = 0; action != null && notification.actions != null && i < notification.actions.length; i++) {
                if (!action.contentEquals(notification.actions[i].title)) continue;
                PendingIntent pressed = notification.actions[i].actionIntent;
                print(object("tap", object("notification", id, "action", action, "intent", describe(shadowOf(pressed).getSavedIntent()))));
                pressed.send();
                ShadowLooper.idleMainLooper();
                return;
            }
            if (action != null) {
                print(object("tap", "notification " + id + " has no action " + action));
                return;
            }
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            print(object("tap", describe(intent)));
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                app.getSystemService(NotificationManager.class).cancel(posted.getTag(), id);
            }
            if (ownScreen(intent) != null) notification.contentIntent.send();
            else controller.newIntent(new Intent(intent));
            return;
        }
        print(object("tap", "no notification " + id));
    }

    /**
     * As at a reboot, no alarm survives and the boot count goes up; then BOOT_COMPLETED reaches the
     * app's receivers, which arm again what they keep.
     */
    void boot() throws Exception {
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        List<ShadowAlarmManager.ScheduledAlarm> lost = shadowOf(manager).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : lost) {
            if (alarm.operation != null) manager.cancel(alarm.operation);
            else manager.cancel(alarm.onAlarmListener);
        }
        ContentResolver settings = app.getContentResolver();
        Settings.Global.putInt(settings, "boot_count", Settings.Global.getInt(settings, "boot_count", 0) + 1);
        print(object("boot", object("alarmsLost", lost.size())));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /**
     * The person taps Allow or Deny in the open permission dialog: the permission screen returns
     * the names and results to the activity, as Android delivers them, and the call waits on.
     */
    void answerPermissions(boolean allow) throws Exception {
        ShadowActivity.IntentForResult screen = permissionScreen;
        if (screen == null) {
            print(object("permissionDialog", "no permission dialog is open"));
            return;
        }
        permissionScreen = null;
        String[] names = screen.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = allow ? 0 : -1;
        if (allow) allowed(names);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        print(object("permissionDialog", allow ? "allowed" : "denied", "permissions", new JSONArray(names)));
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", screen.requestCode, Activity.RESULT_OK, data);
        awaitWaitingReply();
    }

    /** Grants permissions; notifications are on once POST_NOTIFICATIONS is allowed. */
    void allowed(String... names) {
        shadowOf(app).grantPermissions(names);
        if (java.util.Arrays.asList(names).contains("android.permission.POST_NOTIFICATIONS")) {
            shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        }
    }

    /** Grants, as earlier in Settings, permissions by name or the settings overlay, exactAlarms and notifications. */
    void grant(JSONArray names) throws Exception {
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            if (name.equals("overlay")) ShadowSettings.setCanDrawOverlays(true);
            else if (name.equals("exactAlarms")) ShadowAlarmManager.setCanScheduleExactAlarms(true);
            if (name.equals("location")) shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
            if (PERMISSIONS.containsKey(name) || name.contains(".")) allowed(PERMISSIONS.getOrDefault(name, name));
        }
    }

    /**
     * Answers the oldest activity the app opened for a result, as Android does after a person picks:
     * files and folders come back as content:// URIs of the documents provider with a read grant;
     * a photo is written where the camera was asked to put it.
     */
    void answerActivity(JSONObject result) throws Exception {
        Intent started = forResult.poll();
        if (started == null) {
            print(object("activityResult", "no activity is waiting for a result"));
            return;
        }
        Intent data = new Intent();
        if (result.has("data")) data.setData(Uri.parse(result.getString("data")));
        if (result.has("file")) data.setData(document(result.getString("file")));
        if (result.has("tree")) data.setData(tree(result.getString("tree")));
        JSONArray files = result.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            ClipData.Item item = new ClipData.Item(document(files.getString(i)));
            if (data.getClipData() == null) data.setClipData(new ClipData(null, new String[0], item));
            else data.getClipData().addItem(item);
        }
        if (result.has("file") || result.has("tree") || files != null) {
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | (result.has("tree") ? Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION : 0));
        }
        if (result.has("photo")) {
            Uri output = started.getParcelableExtra("output");
            try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(output)) {
                Files.copy(Paths.get(result.getString("photo")), ((FileProvider) client.getLocalContentProvider()).getFileForUri(output).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        putExtras(data, result.optJSONObject("extras"));
        data.addFlags(result.optInt("flags"));
        int resultCode = result.optInt("resultCode", Activity.RESULT_OK);
        // The role screen gives the app the role it asked for when the person accepts.
        if (RoleManager.ACTION_REQUEST_ROLE.equals(started.getAction()) && resultCode == Activity.RESULT_OK) {
            shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(started.getStringExtra(Intent.EXTRA_ROLE_NAME));
        }
        print(object("activityResult", describe(started)));
        shadowOf(activity).receiveResult(started, resultCode, data);
        awaitWaitingReply();
    }

    /**
     * What the phone offers from the start besides its storage and keystore: the call-screening
     * role, Location on (the network provider gives approximate fixes too), and a network with
     * validated internet (the servers answer).
     */
    void setUpPhone() {
        // As on a fresh install on Android 13 or later, notifications are off until allowed.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        phoneNetwork = connectivity.getActiveNetworkInfo();
    }

    /** The owner sets a screen lock (PIN, pattern or password) on the phone, or removes it. */
    void screenLock(boolean set) {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(set);
        shadowOf(keyguard).setIsKeyguardSecure(set);
        print(object("screenLock", set));
    }

    boolean unlockPromptOpen() {
        return ShadowBiometricPrompt.getCurrentPrompt() != null;
    }

    /** Prints the unlock prompt the app opens, with its title. */
    void watchUnlockPrompt() {
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null && prompt != shownPrompt) print(object("unlockPrompt", "open", "title", String.valueOf(prompt.getTitle())));
        shownPrompt = prompt;
    }

    /**
     * The owner answers the open unlock prompt: pass unlocks it, cancel backs out of it, lockout is
     * too many wrong attempts; Android ends the prompt with its own error code and text.
     */
    void unlock(String answer) throws Exception {
        if (!unlockPromptOpen()) {
            print(object("unlock", "no unlock prompt is open"));
            return;
        }
        print(object("unlock", answer));
        if (answer.equals("pass")) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else if (answer.equals("cancel")) {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, androidText("biometric_error_user_canceled"));
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, androidText("fingerprint_error_lockout"));
        }
        awaitWaitingReply();
    }

    /** A text of Android's own resources, as the system shows it. */
    static String androidText(String name) {
        Resources system = Resources.getSystem();
        return system.getString(system.getIdentifier(name, "string", "android"));
    }

    /**
     * Installs an app by package name. With a MIME type it is a viewer that opens files of that
     * type; otherwise it takes what is shared or sent to it (any type, mailto:, smsto:) and opens
     * https links, as messaging, mail and maps apps do.
     */
    void install(JSONObject spec) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = spec.getString("package");
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        List<IntentFilter> filters = new ArrayList<>();
        if (spec.has("type")) {
            filters.add(new IntentFilter(Intent.ACTION_VIEW, spec.getString("type")));
        } else {
            IntentFilter share = new IntentFilter(Intent.ACTION_SEND, "*/*");
            share.addAction(Intent.ACTION_SEND_MULTIPLE);
            IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
            sendTo.addDataScheme("mailto");
            sendTo.addDataScheme("smsto");
            IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
            link.addCategory(Intent.CATEGORY_BROWSABLE);
            link.addDataScheme("https");
            filters.add(share);
            filters.add(sendTo);
            filters.add(link);
        }
        for (IntentFilter filter : filters) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        print(object("installed", spec));
    }

    /** The phone loses its network, or is back on it with validated internet. */
    void network(boolean online) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(online ? phoneNetwork : null);
        print(object("network", online ? "online" : "offline"));
    }

    /**
     * The owner leaves the app: each open screen of it, the top one first, loses focus, pauses and
     * stops (a screen that finishes then is destroyed). Or comes back: each screen that is still
     * open restarts, starts and resumes, and MainActivity has focus again.
     */
    void background(boolean away) throws Exception {
        List<ActivityController<? extends Activity>> open = new ArrayList<>(screens.keySet());
        if (away) {
            Collections.reverse(open);
            for (ActivityController<? extends Activity> screen : open) screen.pause().stop();
            controller.windowFocusChanged(false).pause().stop();
        } else {
            controller.restart().resume().windowFocusChanged(true);
            for (ActivityController<? extends Activity> screen : open) {
                if (!screen.get().isFinishing()) screen.restart().resume();
            }
        }
        print(object("background", away));
        watchScreens();
    }

    /** The documents provider's URI of a file on the device. */
    Uri document(String path) {
        return DocumentsContract.buildDocumentUri(PhoneDocuments.AUTHORITY, path.substring(1));
    }

    /** The tree URI of a folder; the files below it are documents of the tree. */
    Uri tree(String path) {
        return DocumentsContract.buildTreeDocumentUri(PhoneDocuments.AUTHORITY, path.substring(1));
    }

    /** The phone's owner adds a contact on the phone only: a raw contact with no account and its name, phone and email rows. */
    void addContact(JSONObject contact) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] kinds = {{"name", "vnd.android.cursor.item/name"}, {"phone", "vnd.android.cursor.item/phone_v2"}, {"email", "vnd.android.cursor.item/email_v2"}};
        for (String[] kind : kinds) {
            if (!contact.has(kind[0])) continue;
            ContentValues row = new ContentValues();
            row.put("raw_contact_id", raw);
            row.put("mimetype", kind[1]);
            row.put("data1", contact.getString(kind[0]));
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
    }

    static void makeFile(JSONObject file) throws Exception {
        File target = new File(file.getString("path"));
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(file.has("base64") ? Base64.decode(file.getString("base64"), Base64.DEFAULT)
                    : file.optString("text").getBytes(StandardCharsets.UTF_8));
        }
    }

    Intent intentOf(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", Intent.ACTION_MAIN));
        if (spec.has("data")) intent.setData(Uri.parse(spec.getString("data")));
        if (spec.has("type")) intent.setType(spec.getString("type"));
        if (spec.has("stream")) {
            String stream = spec.getString("stream");
            Uri uri = stream.startsWith("/") ? document(stream) : Uri.parse(stream);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setClipData(ClipData.newRawUri(null, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(spec.optInt("flags"));
        putExtras(intent, spec.optJSONObject("extras"));
        return intent;
    }

    /** Extras keep their JSON types: strings, booleans, ints and longs. */
    void putExtras(Intent intent, JSONObject extras) throws Exception {
        for (Iterator<String> keys = extras == null ? java.util.Collections.emptyIterator() : extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = value(extras.get(key));
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else intent.putExtra(key, String.valueOf(value));
        }
    }

    /**
     * JSON input to codec values: objects to maps, arrays to lists, {"$bytes": base64} to byte[].
     * In a string, ${now+N} is the time N ms from now in ms, ${iso:now+N} the same as ISO-8601 text,
     * and ${method.key.0.key} a value of that method's last result; a string that is only a
     * placeholder takes the value's own type.
     */
    Object value(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof String) {
            String text = (String) json;
            Matcher whole = PLACEHOLDER.matcher(text);
            if (whole.matches()) return value(resolve(whole.group(1)));
            StringBuilder out = new StringBuilder();
            Matcher m = PLACEHOLDER.matcher(text);
            while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(resolve(m.group(1)))));
            return m.appendTail(out).toString();
        }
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

    Object resolve(String name) throws Exception {
        Matcher time = Pattern.compile("(iso:)?now([+-]\\d+)?").matcher(name);
        if (time.matches()) {
            long at = System.currentTimeMillis() + (time.group(2) == null ? 0 : Long.parseLong(time.group(2)));
            return time.group(1) != null ? Instant.ofEpochMilli(at).toString() : (Object) at;
        }
        String[] path = name.split("\\.");
        Object at = replies.get(path[0]);
        for (int i = 1; i < path.length && at != null; i++) {
            if (at instanceof String && ((String) at).startsWith("{")) at = new JSONObject((String) at);
            at = at instanceof JSONArray ? ((JSONArray) at).opt(Integer.parseInt(path[i]))
                    : at instanceof JSONObject ? ((JSONObject) at).opt(path[i]) : null;
        }
        if (at == null || at == JSONObject.NULL) {
            print(object("placeholder", "${" + name + "}", "missing", "no earlier reply has it; null is passed"));
            return null;
        }
        return at;
    }

    /** Codec values to JSON output; byte arrays print as {"$bytes": base64}. */
    static Object json(Object value) {
        try {
            if (value == null) return JSONObject.NULL;
            if (value instanceof byte[]) return object("$bytes", Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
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
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject object(Object... keyValues) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) object.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            return object;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void print(JSONObject line) {
        System.out.println(line);
        System.out.flush();
    }
}
