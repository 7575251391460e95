/*
 * Covers five jobs (notifications and reminders, voice memos, voice capture with speech, cues and
 * preview, wake listening, and live calls) by driving the activity's method channel through the
 * harness's call, error, send and await helpers. Results that reach Dart are read back from the
 * shared toDart list, and Android side effects are read from Robolectric shadows of the
 * notification, alarm, audio and service APIs. Lifecycle changes go through controller, so a test
 * that sends the activity to the background must resume it before it ends. Tests that start
 * CrmWakeService keep its controller in wakeService, and endWake stops listening and destroys the
 * service after every test.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.LocalizedText;
import unnamed.MethodCall;

/** Jobs 29, 30, 33, 34 and 35: notifications and reminders, voice memo, assistant voice, wake word, live call. */
public class VoiceJobsTest extends ChannelHarness {
    /**
     * PhoneAudio.install runs against each test's new activity before any channel call is made.
     */
    @Before
    public void device() {
        PhoneAudio.install(activity);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private NotificationManager notifications() {
        return activity.getSystemService(NotificationManager.class);
    }

    /**
     * Collects the arguments of every recorded call to Dart with this method name, in arrival
     * order; toDart is locked while it is read because events can be appended while the loop runs.
     */
    private List<Map> events(String method) {
        List<Map> found = new ArrayList<>();
        synchronized (toDart) {
            for (MethodCall call : toDart) {
                if (method.equals(call.method)) found.add((Map) call.arguments);
            }
        }
        return found;
    }

    // Job 29

    @Test
    public void notificationsAndRemindersThroughTheChannel() throws Exception {
        grant("android.permission.POST_NOTIFICATIONS");
        // A null reply means the method succeeded with no result; the chosen language is then read
        // back through LocalizedText.
        assertNull(call("setNotificationLanguage", "language", "de"));
        assertEquals("de", LocalizedText.language(activity));

        assertNull(call("testNotification"));
        // The test notification is looked up by its fixed id and must use the follow-up channel.
        Notification test = shadowOf(notifications()).getNotification(100001);
        assertEquals("belnolia_followups_v1", test.getChannelId());

        // The reminder is due one second ahead, and the scheduled alarm must trigger at exactly
        // this millisecond value.
        long due = System.currentTimeMillis() + 1000;
        Map reminder = args("id", "r1", "followUpId", "f1", "clientId", "c1", "title", "Call Ana", "body", "About the offer", "time", due);
        // The reply counts accepted items (1 here), and reminders.bin in the files directory shows
        // the list was written to disk.
        Map scheduled = (Map) call("scheduleReminders", "items", Arrays.asList(reminder));
        assertEquals(1, scheduled.get("count"));
        assertTrue(new File(activity.getFilesDir(), "reminders.bin").exists());
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());

        // Sending the alarm's PendingIntent by hand takes the place of the alarm firing; the shown
        // notification's id is "f1".hashCode(), so it is keyed by followUpId, not by the reminder
        // id.
        alarm.operation.send();
        idleUntil(() -> shadowOf(notifications()).getNotification("f1".hashCode()) != null);
        Notification shown = shadowOf(notifications()).getNotification("f1".hashCode());
        assertNotNull(shown);
        assertEquals("Call Ana", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationAndReminderRefusals() {
        NotificationManager manager = notifications();
        // Disabling only the follow-up channel gives the category message; once notifications are
        // also off app-wide, the app-wide message is returned instead, so that check takes
        // precedence.
        manager.createNotificationChannel(new android.app.NotificationChannel("belnolia_followups_v1", "Follow-up reminders", NotificationManager.IMPORTANCE_NONE));
        assertEquals("The Follow-up reminders notification category is disabled in Android settings.", error("testNotification").getMessage());
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals("Enable notifications first, then try the test again.", error("testNotification").getMessage());

        List<Map> many = new ArrayList<>();
        // The loop runs from 0 to 20000 inclusive, giving 20001 items, which is enough to be
        // refused as a whole.
        for (int i = 0; i <= 20000; i++) many.add(args("id", "r" + i, "followUpId", "f", "time", 1L));
        assertEquals("Please reduce the number of pending reminders.", error("scheduleReminders", "items", many).getMessage());
    }

    // Job 30

    @Test
    public void voiceMemoRecordsAndSaves() throws Exception {
        grant("android.permission.RECORD_AUDIO");
        assertNull(call("startRecording"));
        Map status = (Map) call("recordingStatus");
        // The status map has exactly seven entries; a plain memo reports recording true and
        // callAudioRecording false.
        assertEquals(7, status.size());
        assertEquals(true, status.get("recording"));
        assertEquals(false, status.get("callAudioRecording"));
        assertEquals("A recording is already in progress.", error("startRecording").getMessage());
        // The memo goes into filesDir/media under a name ending in Voice-<digits>.m4a and is
        // encoded at 128000 bits per second.
        File file = new File(shadowOf(activity.recorder).getOutputPath());
        assertEquals(new File(activity.getFilesDir(), "media"), file.getParentFile());
        assertTrue(file.getName().matches(".*Voice-\\d+\\.m4a"));
        assertEquals(128000, shadowOf(activity.recorder).getAudioEncodingBitRate());
        // The shadow recorder writes no audio, so the test writes 1234 bytes itself; stopRecording
        // then reports the bare file name, audio/mp4 and a size of 1234.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1234]);
        }
        Map saved = (Map) call("stopRecording");
        assertEquals(file.getName(), saved.get("path"));
        assertEquals("audio/mp4", saved.get("mime"));
        assertEquals(1234L, ((Number) saved.get("size")).longValue());
        assertEquals("No recording is in progress.", error("stopRecording").getMessage());
    }

    @Test
    public void voiceMemoRefusalsAndInterruptions() throws Exception {
        grant("android.permission.RECORD_AUDIO");
        call("startRecording");
        // A zero-byte output counts as too short: stopRecording refuses it and deletes the file.
        File empty = new File(shadowOf(activity.recorder).getOutputPath());
        assertTrue(empty.createNewFile());
        assertEquals("The recording was too short or interrupted. Please try again.", error("stopRecording").getMessage());
        assertFalse(empty.exists());

        call("startRecording");
        File cancelled = new File(shadowOf(activity.recorder).getOutputPath());
        // Cancelling deletes the file even when it holds data, and the status then reports
        // recording false.
        try (FileOutputStream out = new FileOutputStream(cancelled)) {
            out.write(new byte[10]);
        }
        assertNull(call("cancelRecording"));
        assertFalse(cancelled.exists());
        assertEquals(false, ((Map) call("recordingStatus")).get("recording"));

        call("startRecording");
        // Leaving the foreground ends the recording, so the later stopRecording explains the
        // interruption instead of saving.
        controller.pause().stop().restart().resume();
        assertEquals("Recording stopped when the app left the foreground. Please record again.", error("stopRecording").getMessage());

        // While the audio mode is MODE_IN_CALL, startRecording is refused; only the start of the
        // message is checked.
        activity.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        assertTrue(error("startRecording").getMessage().startsWith("Phone and WhatsApp call audio cannot be recorded by this app."));
    }

    // Job 33

    private Map lastEvent(String method) {
        // An empty map in place of a missing event lets idleUntil conditions call get without a
        // null check.
        List<Map> all = events(method);
        return all.isEmpty() ? args() : all.get(all.size() - 1);
    }

    @Test
    public void voiceCaptureStreamsUntilStopped() {
        grant("android.permission.RECORD_AUDIO");
        // The reply echoes requestId and maxSeconds and adds the 24000 Hz sample rate; the first
        // event is "started" and the next carries a 4800-byte pcm chunk.
        assertEquals(args("requestId", "v1", "sampleRate", 24000, "maxSeconds", 10),
                call("startVoiceCapture", "requestId", "v1", "mode", "hold", "maxSeconds", 10));
        idleUntil(() -> events("voiceCaptureEvent").size() >= 3);
        assertEquals("started", events("voiceCaptureEvent").get(0).get("event"));
        assertEquals("audio", events("voiceCaptureEvent").get(1).get("event"));
        assertEquals(4800, ((byte[]) events("voiceCaptureEvent").get(1).get("pcm")).length);
        assertEquals("A recording is already in progress.", error("startVoiceCapture", "requestId", "v2").getMessage());
        // Stopping with an id that does not match returns false and leaves capture running; the
        // matching id returns true, and the final "stopped" event gives the reason "requested".
        assertEquals(false, call("stopVoiceCapture", "requestId", "other"));
        assertEquals(true, call("stopVoiceCapture", "requestId", "v1"));
        idleUntil(() -> "stopped".equals(lastEvent("voiceCaptureEvent").get("event")));
        assertEquals("requested", lastEvent("voiceCaptureEvent").get("reason"));

        // Cancelling in vad mode replies null and ends with a "cancelled" event that carries the
        // same requestId.
        call("startVoiceCapture", "requestId", "v3", "mode", "vad", "maxSeconds", 5);
        assertNull(call("cancelVoiceCapture", "requestId", "v3"));
        idleUntil(() -> "cancelled".equals(lastEvent("voiceCaptureEvent").get("event")));
        assertEquals("v3", lastEvent("voiceCaptureEvent").get("requestId"));
    }

    @Test
    public void voiceCaptureRefusals() {
        grant("android.permission.RECORD_AUDIO");
        // A limit of 2 is below the range; the next call uses 3 and fails on the call check
        // instead, which shows 3 passes the range check.
        assertEquals("Choose a voice capture limit from 3 to 120 seconds.",
                error("startVoiceCapture", "requestId", "v1", "mode", "hold", "maxSeconds", 2).getMessage());
        activity.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals("Finish the phone or WhatsApp call before using voice input.",
                error("startVoiceCapture", "requestId", "v1", "mode", "hold", "maxSeconds", 3).getMessage());
    }

    @Test
    public void assistantSpeaksWithAnOfflineVoice() {
        // Only the language is made available, with no voice, so once the engine reports ready the
        // request ends with the offline-voice message.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        assertNull(call("speakAssistant", "requestId", "s1", "text", "Hello there", "language", "english"));
        // The speech engine reports itself ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idleUntil(() -> !lastEvent("voiceSpeechEvent").isEmpty());
        assertEquals("Install an offline voice for this language in Android text-to-speech settings.", lastEvent("voiceSpeechEvent").get("message"));

        // The false argument marks the voice as not needing a network connection, which lets the
        // second request speak.
        ShadowTextToSpeech.addVoice(new Voice("en-offline", Locale.ENGLISH, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        assertNull(call("speakAssistant", "requestId", "s2", "text", "Hello there", "language", "english"));
        // The latest engine instance is read after the s2 request, and speech is awaited on that
        // engine.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        idleUntil(() -> "Hello there".equals(shadowOf(engine).getLastSpokenText()));
        assertEquals("Hello there", shadowOf(engine).getLastSpokenText());
        // The "cancelled" event is asserted without idling, so it is recorded by the time
        // stopAssistantSpeech returns.
        assertNull(call("stopAssistantSpeech"));
        assertEquals(args("requestId", "s2", "event", "cancelled"), lastEvent("voiceSpeechEvent"));
    }

    @Test
    public void callCuesAndVoicePreview() {
        // With a non-zero system volume the start cue plays and reports 220 ms; an unknown event
        // name is refused, and a silent ringer gives played false, reason silentMode and 0 ms.
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        assertEquals(args("played", true, "durationMs", 220), call("playAssistantCallCue", "event", "start"));
        assertEquals("Choose a start or end call sound.", error("playAssistantCallCue", "event", "ring").getMessage());
        activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(args("played", false, "reason", "silentMode", "durationMs", 0), call("playAssistantCallCue", "event", "end"));

        List<Object> previewStates = new ArrayList<>();
        // Preview states come on the separate belnolia.crm/voicePreview channel, so a handler
        // decodes each message with the standard codec and keeps it in order.
        messenger.setDartHandler("belnolia.crm/voicePreview", (message, reply) -> previewStates.add(unnamed.StandardCodec.INSTANCE.decodeMessage(message)));
        assertEquals("Voice preview requires WAV audio.", error("previewAssistantVoice", "requestId", "p1").getMessage());
        // A missing wav argument and 48 bytes without a RIFF header give two different refusals; a
        // well-formed WAV from wav() is accepted.
        assertEquals("The voice preview is not WAV audio.", error("previewAssistantVoice", "requestId", "p1", "wav", new byte[48]).getMessage());
        assertNull(call("previewAssistantVoice", "requestId", "p1", "wav", wav(4800)));
        assertNull(call("stopAssistantVoicePreview", "requestId", "p1"));
        assertEquals(args("requestId", "p1", "state", "stopped"), previewStates.get(previewStates.size() - 1));
    }

    /** A 24 kHz mono 16-bit PCM WAV with the given number of data bytes. */
    static byte[] wav(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataBytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(24000).putInt(48000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    // Job 34

    private ServiceController<CrmWakeService> wakeService;

    @After
    public void endWake() {
        // Runs after every test, including tests that never started wake listening.
        call("stopWakeListening");
        if (wakeService != null) wakeService.destroy();
    }

    /** Starts wake listening through the channel and runs CrmWakeService as Android starts it. */
    private CrmWakeService startWake() {
        // The reply is collected later through the returned reference, because it arrives only
        // after the service has started.
        AtomicReference<Object> started = send("startWakeListening", "expectedWorkspaceId", "personal");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CrmWakeService.class.getName(), intent.getComponent().getClassName());
        assertEquals("personal", intent.getStringExtra("workspace"));
        assertEquals("device", intent.getStringExtra("principal"));
        assertNotNull(intent.getStringExtra("access"));
        // The intent must carry the current value of the service's generation counter; the -1
        // default would fail this check if the extra were missing.
        assertEquals(CrmWakeService.generation.get(), intent.getLongExtra("generation", -1));
        // Robolectric only records startService calls, so the service is built from the recorded
        // intent and given its start command by hand.
        wakeService = Robolectric.buildService(CrmWakeService.class, intent).create().startCommand(0, 1);
        // Idling 25 ms lets the started service report back, so the pending reply resolves to
        // active, not paused and in the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        assertEquals(args("active", true, "paused", false, "foreground", true), await(started));
        return wakeService.get();
    }

    @Test
    public void wakeListeningRunsAsForegroundService() {
        grant("android.permission.RECORD_AUDIO");
        // The expected workspace "other" does not match the active "personal" one, so listening is
        // refused before any service starts.
        assertEquals("The active account or business changed. Enable wake listening again.",
                error("startWakeListening", "expectedWorkspaceId", "other").getMessage());
        CrmWakeService wake = startWake();
        assertNotNull(shadowOf(wake).getLastForegroundNotification());
        idleUntil(() -> wake.recorder != null);
        assertEquals("Turn off wake listening before recording a voice profile or recap.", error("startRecording").getMessage());

        // After 5 s of idle time, a heartbeat sets the service's lastActivityTime to the current
        // elapsedRealtime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(args("active", true, "paused", false, "foreground", true), call("wakeHeartbeat"));
        assertEquals(SystemClock.elapsedRealtime(), wake.lastActivityTime);
        // Pausing releases the service's recorder before the reply returns, while the "paused"
        // state reaches Dart later as an event.
        assertEquals(args("active", true, "paused", true, "foreground", true), call("setWakeCapturePaused", "paused", true));
        assertNull(wake.recorder);
        assertEquals(args("active", true, "paused", true, "foreground", true), call("wakeListeningStatus"));
        idleUntil(() -> "paused".equals(lastEvent("wakeListeningState").get("state")));
        assertEquals(args("active", true, "paused", false, "foreground", true), call("setWakeCapturePaused", "paused", false));
        // The microphone opens again: Dart and the notification hear that it listens.
        idleUntil(() -> "listening".equals(lastEvent("wakeListeningState").get("state")));
        assertEquals("listening", lastEvent("wakeListeningState").get("state"));
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7483);
        assertEquals("Circles AI listens for you to speak", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After stopping, the stop request must be recorded; the service is then destroyed here
        // and wakeService is cleared so endWake skips it.
        assertEquals(args("active", false), call("stopWakeListening"));
        assertEquals(CrmWakeService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        wakeService.destroy();
        wakeService = null;
        assertEquals(args("active", false, "paused", false, "foreground", true), call("wakeListeningStatus"));

        // No service is built for this start, so within 3 s of idle time the pending reply turns
        // into an error.
        AtomicReference<Object> notStarted = send("startWakeListening", "expectedWorkspaceId", "personal");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Android could not start wake listening. Keep the app open and try again.", awaitError(notStarted).getMessage());
    }

    @Test
    public void backgroundVoiceNeedsPausedWakeListening() {
        grant("android.permission.RECORD_AUDIO");
        // In the background with no wake listening, voice capture is refused with the code
        // foreground_required.
        controller.pause().stop();
        ChannelError noWake = error("startVoiceCapture", "requestId", "b1", "mode", "hold", "maxSeconds", 5);
        assertEquals("foreground_required", noWake.code);
        assertEquals("Open the app or explicitly enable wake listening before using voice in the background.", noWake.getMessage());
        controller.restart().resume();

        CrmWakeService wake = startWake();
        idleUntil(() -> wake.recorder != null);
        // Once in the background with wake listening holding the microphone, capture is refused
        // until listening is paused; the pause reply then reports foreground false and capture
        // starts.
        controller.pause().stop();
        assertEquals("Pause wake listening and wait for the microphone before starting a voice turn.",
                error("startVoiceCapture", "requestId", "b1", "mode", "hold", "maxSeconds", 5).getMessage());
        assertEquals(args("active", true, "paused", true, "foreground", false), call("setWakeCapturePaused", "paused", true));
        assertEquals(args("requestId", "b1", "sampleRate", 24000, "maxSeconds", 5),
                call("startVoiceCapture", "requestId", "b1", "mode", "hold", "maxSeconds", 5));
        assertEquals(true, call("stopVoiceCapture", "requestId", "b1"));
        idleUntil(() -> "stopped".equals(lastEvent("voiceCaptureEvent").get("event")));
        // The activity is brought back to the foreground so later steps and teardown see it
        // resumed.
        controller.restart().resume();
    }

    // Job 35

    @Test
    public void liveCallInTheForeground() {
        grant("android.permission.RECORD_AUDIO");
        // In the foreground the call starts in the activity and replies at once with the sample
        // rate, and while it runs wake listening is refused.
        assertEquals(args("requestId", "c1", "sampleRate", 24000), call("startRealtimeAudio", "requestId", "c1"));
        assertEquals("End the live voice call before enabling wake listening.",
                error("startWakeListening", "expectedWorkspaceId", "personal").getMessage());
        assertEquals("Live audio requires PCM bytes.", error("writeRealtimeAudio", "requestId", "c1").getMessage());
        // The microphone's PCM reaches Dart.
        idleUntil(() -> events("realtimeAudioState").stream().anyMatch(e -> "audio".equals(e.get("event"))));
        assertTrue(events("realtimeAudioState").stream().anyMatch(e -> e.get("pcm") instanceof byte[]));
        // A 960-byte write is queued, and the reply has no discarded entry.
        Map written = (Map) call("writeRealtimeAudio", "requestId", "c1", "pcm", new byte[960]);
        assertTrue(written.containsKey("queuedBytes") && !written.containsKey("discarded"));
        assertEquals(args("muted", true), call("setRealtimeMuted", "requestId", "c1", "muted", true));
        assertNull(call("clearRealtimePlayback", "requestId", "c1"));
        assertNull(call("stopRealtimeAudio", "requestId", "c1"));
        idleUntil(() -> "ended".equals(lastEvent("realtimeAudioState").get("event")));
        assertEquals("c1", lastEvent("realtimeAudioState").get("requestId"));
        // Once the session has ended, writes under its id are refused.
        assertEquals("This live voice session has ended.", error("writeRealtimeAudio", "requestId", "c1", "pcm", new byte[2]).getMessage());
    }

    @Test
    public void backgroundLiveCallRunsInItsService() {
        grant("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
        // With aiBackgroundLiveCalls set, starting a call launches CrmLiveCallService with the
        // requestId, and the reply waits until that service is running.
        assertNull(call("writeState", "json", "{\"settings\":{\"aiBackgroundLiveCalls\":true}}"));
        AtomicReference<Object> started = send("startRealtimeAudio", "requestId", "b1");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CrmLiveCallService.class.getName(), intent.getComponent().getClassName());
        assertEquals("b1", intent.getStringExtra("requestId"));
        ServiceController<CrmLiveCallService> service = Robolectric.buildService(CrmLiveCallService.class, intent).create().startCommand(0, 1);
        assertEquals(args("requestId", "b1", "sampleRate", 24000), await(started));

        controller.pause().stop();
        // In the background a write without pcm fails with the code live_call_unavailable.
        ChannelError noPcm = error("writeRealtimeAudio", "requestId", "b1");
        assertEquals("live_call_unavailable", noPcm.code);
        assertEquals("PCM bytes are required.", noPcm.getMessage());
        // A requestId that does not match the running call is answered as an ended call.
        assertEquals("This background call has ended.", error("setRealtimeMuted", "requestId", "other", "muted", true).getMessage());
        assertEquals(args("muted", true), call("setRealtimeMuted", "requestId", "b1", "muted", true));
        assertNull(call("stopRealtimeAudio", "requestId", "b1"));
        idleUntil(() -> "ended".equals(lastEvent("realtimeAudioState").get("event")));
        // One more second of idle time after "ended" lets the service stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        controller.restart().resume();
    }

    @Test
    public void backgroundLiveCallRefusals() {
        grant("android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS");
        call("writeState", "json", "{\"settings\":{\"aiBackgroundLiveCalls\":true}}");
        // With notifications off app-wide, a background call is refused before any service is
        // requested.
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertEquals("Allow notifications so the background call always has a Stop control.",
                error("startRealtimeAudio", "requestId", "b1").getMessage());
        shadowOf(notifications()).setNotificationsEnabled(true);
        // b2 stays pending because its service is never built, so b3 is refused while b2 is
        // outstanding.
        AtomicReference<Object> pending = send("startRealtimeAudio", "requestId", "b2");
        assertEquals("The previous background call is still closing.", error("startRealtimeAudio", "requestId", "b3").getMessage());
        // Android never started the service: after 5 s the request is withdrawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Android could not start the background call. Keep the app open and try again.", awaitError(pending).getMessage());
        // After the timeout the static pending request slot is cleared, so a new background call
        // is no longer blocked by b2.
        assertNull(CrmLiveCallService.pendingRequest);
    }
}
