/*
 * Drives the app's Android components the way the system would: the Application's onCreate, a boot
 * broadcast, the call screening service, the caller overlay and update download foreground
 * services, and the media viewer activity. Most tests first set app state through the harness's
 * channel calls. Each then delivers a system event through Robolectric and checks the effect
 * through shadows, notifications, alarms and later channel calls. Exact alarms are allowed before
 * the harness launch, so every test starts with scheduling permitted.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AnalyticsConsentManager;
import unnamed.AssistantRuntime;
import unnamed.CallerCardHelper;

/** JOBS.md section 3: the app's services, receivers and activities, started as Android starts them. */
public class ComponentsTest extends ChannelHarness {
    /**
     * Opening of a state document with one client, left unclosed so a test can append more
     * top-level keys such as followUps, or close it with a bare brace.
     */
    static final String CLIENT = "{\"settings\":{},\"clients\":[{\"id\":\"c1\",\"name\":\"Ann\",\"phone\":\"+15551234567\"}]";

    @Before
    @Override
    public void launch() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        super.launch();
    }

    @Test
    public void applicationPreparesTheRuntimeAndConsent() {
        call("setAnalyticsConsent", "enabled", true);
        // Consent is stored as enabled, then the in-memory flag and the runtime context are
        // cleared, so the asserts can pass only if onCreate itself restores both.
        AnalyticsConsentManager.INSTANCE.collecting = false;
        AssistantRuntime.appContext = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertSame(RuntimeEnvironment.getApplication(), AssistantRuntime.appContext);
        assertTrue(AnalyticsConsentManager.INSTANCE.collecting);
    }

    @Test
    public void bootRestoresAssistantAlarmsAndShowsMissedReminders() throws Exception {
        // Posting the missed-reminder notice needs this permission granted.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        long now = System.currentTimeMillis();
        call("writeState", "json", CLIENT + ",\"followUps\":[{\"id\":\"f1\",\"clientId\":\"c1\",\"status\":\"Pending\",\"title\":\"Call Ann\"}]}");
        // Reminder r1 is due in one second; below, job s1 is due in a minute and s2 in one second.
        call("scheduleReminders", "items", List.of(args("id", "r1", "followUpId", "f1", "clientId", "c1", "title", "Call Ann", "time", now + 1000)));
        // The job carries the nonce that assistantWorkStatus reports, and putAll later overwrites
        // only jobId and dueAt, so s1 and s2 share every other field.
        Map<String, Object> job = args("installationNonce", ((Map) call("assistantWorkStatus")).get("installationNonce"),
                "principalId", null, "workspaceId", "personal", "payloadHash", BackgroundJobsTest.HASH);
        job.putAll(args("jobId", "s1", "dueAt", now + 60000));
        call("scheduleAssistantJob", job);
        job.putAll(args("jobId", "s2", "dueAt", now + 1000));
        call("scheduleAssistantJob", job);
        // Alarms do not survive a reboot.
        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Each alarm is cancelled through the real manager, so any alarm found after the broadcast
        // was set by the boot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        // 1200 ms passes the due times of r1 and s2 (now + 1000) but not that of s1 (now + 60000).
        Thread.sleep(1200);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The notice and the rearmed alarm may arrive asynchronously, so the test waits for both.
        idleUntil(() -> notifications.getActiveNotifications().length > 0 && !alarms.getScheduledAlarms().isEmpty());
        Intent rearmed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // Only s1, still in the future, is rearmed; the overdue s2 gets no alarm and is flagged
        // instead.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("circles-job://due/s1", rearmed.getDataString());
        StatusBarNotification missed = notifications.getActiveNotifications()[0];
        assertEquals("belnolia_followups_v1", missed.getNotification().getChannelId());
        assertEquals("f1", missed.getNotification().extras.getString("belnoliaFollowUpId"));
        // The second listed job is read as s2, which boot marks as needing attention for a missed
        // schedule.
        Map state = (Map) ((List) ((Map) call("assistantWorkStatus")).get("jobs")).get(1);
        assertEquals("needsAttention", state.get("state"));
        assertEquals("missedSchedule", state.get("reason"));
    }

    @Test
    public void callScreeningAllowsEveryCallAndMatchesTheNumber() {
        call("writeState", "json", CLIENT + "}");
        CrmCallScreeningService screening = Robolectric.buildService(CrmCallScreeningService.class).create().get();
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+15551234567"))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        // The shadow records the response the service gave; both flags false means the call goes
        // through.
        CallScreeningService.CallResponse response = shadowOf(screening).getLastRespondToCallInput().get().getCallResponse();
        assertFalse(response.getDisallowCall());
        assertFalse(response.getRejectCall());
        // The draft appears asynchronously, so the test idles until the list is non-empty.
        idleUntil(() -> !((List) call("listCallerDrafts")).isEmpty());
        Map draft = (Map) ((List) call("listCallerDrafts")).get(0);
        assertEquals("c1", draft.get("clientId"));
        assertEquals("incoming", draft.get("callState"));
        assertEquals("Incoming phone call matched a client.", CallerCardHelper.lastStatusMessage);

        // A sip handle carries no telephone number; this status is read without waiting, unlike
        // the match outcomes.
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("sip:ann@example.org"))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        assertEquals("Incoming phone call did not expose a telephone number. Private numbers cannot be matched to a client.",
                CallerCardHelper.lastStatusMessage);
        // This number matches no client, yet the call is still allowed.
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+15559999999"))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        idleUntil(() -> CallerCardHelper.lastStatusMessage.startsWith("Call detected"));
        assertEquals("Call detected; no unique client phone-number match. Check the saved country code.", CallerCardHelper.lastStatusMessage);
        assertFalse(shadowOf(screening).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
    }

    @Test
    public void overlayServiceKeepsAnOpenCardUntilClosedOrScreenOff() {
        call("writeState", "json", CLIENT + "}");
        // Drawing over other apps must be permitted, or the card cannot be shown.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, ((Map) call("previewCallerCard", "clientId", "c1")).get("shown"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the recorded intent is replayed into a service
        // built here with start id 1.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<CrmCallerOverlayService> overlay = Robolectric.buildService(CrmCallerOverlayService.class, started).create().startCommand(0, 1);
        Notification notice = shadowOf(overlay.get()).getLastForegroundNotification();
        assertEquals(7412, shadowOf(overlay.get()).getLastForegroundNotificationId());
        assertEquals("circle_caller_overlay", notice.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                activity.getSystemService(NotificationManager.class).getNotificationChannel("circle_caller_overlay").getImportance());
        assertEquals("Close card", notice.actions[0].title);
        assertFalse(shadowOf(overlay.get()).isStoppedBySelf());

        // Turning the screen off hides the card without the close action.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ((Map) call("callerStatus")).get("visible"));

        // The card is shown again so the close action has something to hide.
        call("previewCallerCard", "clientId", "c1");
        // The notice's first action holds a saved intent with action "close"; delivering it as
        // start id 2 hides the card and makes the service stop itself.
        Intent close = shadowOf(notice.actions[0].actionIntent).getSavedIntent();
        assertEquals("close", close.getAction());
        overlay.withIntent(close).startCommand(0, 2);
        assertEquals(false, ((Map) call("callerStatus")).get("visible"));
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
    }

    @Test
    public void mediaViewerTicketsExpireAfterThirtySeconds() throws Exception {
        File photo = new File(activity.getFilesDir(), "media/photo.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // The media entry refers to the file by its path relative to the media folder.
        call("writeState", "json", "{\"settings\":{},\"media\":[{\"path\":\"photo.png\",\"name\":\"Photo\"}]}");

        call("openMediaViewer", "path", "photo.png");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // 30001 ms is one past the thirty-second window, so a viewer opened with that ticket
        // finishes at once and shows a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30001));
        assertTrue(Robolectric.buildActivity(CrmMediaViewerActivity.class, viewer).setup().get().isFinishing());
        assertEquals("Open this media again from Nimbus Desk.", ShadowToast.getTextOfLatestToast());

        call("openMediaViewer", "path", "photo.png");
        viewer = shadowOf(activity).getNextStartedActivity();
        // After exactly 30000 ms the ticket is still valid, which fixes the boundary as inclusive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        assertFalse(Robolectric.buildActivity(CrmMediaViewerActivity.class, viewer).setup().get().isFinishing());
    }

    @Test
    public void updateServiceShowsItsDownloadAndStopsOnTimeout() {
        ServiceController<CrmUpdateDownloadService> update;
        Notification notice;
        // The download's worker waits for the update lock, so the notice is read before it ends.
        synchronized (unnamed.AppUpdater.lock) {
            update = Robolectric.buildService(CrmUpdateDownloadService.class).create().startCommand(0, 1);
            notice = shadowOf(update.get()).getLastForegroundNotification();
        }
        // The foreground notice uses id 8401 on a low-importance channel.
        assertEquals(8401, shadowOf(update.get()).getLastForegroundNotificationId());
        assertEquals("circles_updates", notice.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                activity.getSystemService(NotificationManager.class).getNotificationChannel("circles_updates").getImportance());
        assertEquals("Updating Nimbus Desk", shadowOf(notice).getContentTitle());
        // Once the lock is released, the worker ends and the service stops itself and leaves the
        // foreground.
        idleUntil(() -> shadowOf(update.get()).isStoppedBySelf());
        assertTrue(shadowOf(update.get()).isForegroundStopped());
        // onTimeout is the system's foreground-service time-limit callback; after it the download
        // status reads cancelled.
        update.get().onTimeout(1, 0);
        assertEquals("cancelled", ((Map) call("updateDownloadStatus")).get("status"));
        update.destroy();
    }
}
