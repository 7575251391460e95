/*
 * Drives voice capture, email sharing, account removal, app info and analytics through the
 * channel, each test starting from the launched activity and empty device state that
 * ChannelHarness sets up.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import unnamed.AppMeasurementRuntime;

/** Voice capture, email sharing, account removal, app info and analytics, each through the channel as Dart calls it. */
public class ChannelJobsTest extends ChannelHarness {
    static final String MICROPHONE = "android.permission.RECORD_AUDIO";

    @Test
    public void allowingTheMicrophoneStartsVoiceCapture() {
        // The call is sent without waiting because it cannot answer until the microphone
        // permission request is resolved.
        AtomicReference<Object> started = send("startVoiceCapture", "requestId", "v1", "mode", "hold", "maxSeconds", 10);
        idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The test expects the permission request to carry request code 8201, and feeds the same
        // code back below.
        assertEquals(8201, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(MICROPHONE);
        // The permission is granted on the shadow first, so a check made when this result arrives
        // sees it as held.
        activity.onRequestPermissionsResult(8201, new String[] {MICROPHONE}, new int[] {0});
        assertEquals("v1", ((Map) await(started)).get("requestId"));
        assertEquals(true, call("stopVoiceCapture", "requestId", "v1"));
    }

    @Test
    public void emailWithoutAttachmentsKeepsTheAddress() {
        call("share", "channel", "Email", "email", "a@example.com", "title", "T", "text", "hi there");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The address stays in the mailto data, with the subject and body as query parameters: "@"
        // becomes %40 and the space in "hi there" becomes %20.
        assertEquals("mailto:a%40example.com?subject=T&body=hi%20there", email.getDataString());
    }

    @Test
    public void removingAnAccountClearsItsTeamWorkspace() throws Exception {
        call("setCloudSession", "value", StateJobsTest.SESSION);
        call("writeWorkspace", "id", "team_t1_u1", "json",
                StateJobsTest.state("{\"cloudWorkspace\":{\"teamId\":\"t1\",\"userId\":\"u1\"}}", ""));
        // The active identity moves to the device business first, since an account whose team
        // workspace is active cannot be removed.
        call("selectCloudIdentity", "userId", "device");
        call("writeWorkspace", "id", "personal", "json", StateJobsTest.state("{}", ""));
        // Only team_t1_u1 belongs to u1, so one workspace is cleared and the personal one written
        // under the device identity is left alone.
        assertEquals(1, ((Map) call("removeCloudIdentity", "userId", "u1")).get("workspacesCleared"));
        call("setCloudSession", "value", StateJobsTest.SESSION);
        // After signing in as u1 again, the team workspace reads as null, which shows it was
        // deleted and not just hidden.
        assertNull(call("readWorkspace", "id", "team_t1_u1"));
    }

    @Test
    public void appInfoGivesTheManifestVersion() {
        Map info = (Map) call("getAppInfo");
        // The value is compared as a long, so the check passes whether the codec decodes it as an
        // Integer or a Long.
        assertEquals(1L, ((Number) info.get("versionCode")).longValue());
        assertEquals("1.0.0", info.get("versionName"));
    }

    @Test
    public void analyticsEventsReachTheRuntimeOnlyWithConsent() {
        AppMeasurementRuntime runtime = AppMeasurementRuntime.getInstance(activity);
        // Events queued before this test are cleared, so the counts below come only from these
        // calls.
        runtime.tracker.pending.clear();
        assertEquals(false, call("logAnalyticsEvent", "name", "client_added"));
        assertEquals(0, runtime.tracker.pending.size());
        call("setAnalyticsConsent", "enabled", true);
        assertEquals(true, call("logAnalyticsEvent", "name", "client_added", "parameters", args("count", 2)));
        Bundle event = runtime.tracker.pending.get(0);
        assertEquals("client_added", event.getString("name"));
        // Event parameters reach the runtime as one JSON string under "value".
        assertEquals("{\"count\":2}", event.getString("value"));
        call("setAnalyticsConsent", "enabled", false);
        runtime.recorder.logLegacyEvent("legacy_log_event");
        // The count stays at the one event logged under consent, so the legacy log made after
        // consent was withdrawn is not queued.
        assertEquals(1, runtime.tracker.pending.size());
    }
}
