/*
 * Exercises the app's delivery features through channel calls: configuring the Outlook, WhatsApp
 * and Gmail connections; previewing, approving, sending and scheduling follow-ups; checking and
 * installing website and beta updates; and opening external links. Before each test the default
 * ProxySelector is swapped for one that routes every request to an unresolvable proxy, and the
 * saved selector is restored afterwards. Every network step therefore fails, and the tests check
 * how failures and uncertain outcomes are reported. writeCrm, configureWhatsApp and approval build
 * the state and arguments the delivery tests share, while outboxItem and errorWith read results
 * back.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 10-13 and 37: delivery connections, outbox, website and beta updates, external links. */
public class DeliveryJobsTest extends ChannelHarness {
    /**
     * TOKEN is long enough to pass the token check that "short" fails. GUID and REVIEW hold the
     * same string. SCOPE is 64 lowercase characters, and the beta test upper-cases it to get a
     * refusal.
     */
    static final String TOKEN = "EAAGtesttokenvalue0123456789";
    static final String GUID = "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d";
    static final String SCOPE = "ab".repeat(32);
    static final String REVIEW = "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d";
    /**
     * Keeps the selector in place before each test so online can restore it; without that, the
     * blocking selector would stay in force for later tests in the same JVM.
     */
    ProxySelector savedSelector;

    @Before
    public void offline() {
        // Every request goes to a proxy under .invalid, which never resolves: no host is reached.
        savedSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every URI gets the same single proxy, whatever its scheme or host.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("no-network.invalid", 9)));
            }

            // Failures are ignored here, so they surface only as the request's own exception.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void online() {
        ProxySelector.setDefault(savedSelector);
    }

    /** One client and two automatic WhatsApp follow-ups, f1 due in 2030 and f2 due at dueAt2. */
    void writeCrm(boolean doNotContact, String dueAt2) {
        // The shared follow-up prefix ends in a comma, so each use appends its own id and dueAt
        // and closes the object.
        String followUp = "{\"clientId\":\"c1\",\"status\":\"Pending\",\"channel\":\"WhatsApp\",\"title\":\"Check in\","
                + "\"message\":\"Hello {name}\",\"deliveryMode\":\"automatic\",\"deliveryProvider\":\"whatsapp\",";
        call("writeState", "json", "{\"clients\":[{\"id\":\"c1\",\"name\":\"Ann\",\"phone\":\"00 49 (30) 123-4567\",\"doNotContact\":"
                + doNotContact + "}],\"followUps\":[" + followUp + "\"id\":\"f1\",\"dueAt\":\"2030-01-01T10:00:00Z\"},"
                + followUp + "\"id\":\"f2\",\"dueAt\":\"" + dueAt2 + "\"}]}");
    }

    Map configureWhatsApp() {
        // A full set of valid WhatsApp settings; the result's "whatsapp" entry describes the
        // stored connection.
        return (Map) call("configureWhatsApp", "token", TOKEN, "phoneId", "123456789", "apiVersion", "v21.0",
                "templateName", "follow_up", "language", "en_US");
    }

    /** The approval of a follow-up as Dart sends it after showing the preview. */
    Object[] approval(String followUpId) {
        // The preview supplies the current fingerprint, so the approval matches the content as it
        // stands now. The flat key/value array can be passed to call directly or turned into a map
        // with args.
        Map preview = (Map) call("deliveryPreview", "provider", "whatsapp", "followUpId", followUpId);
        return new Object[] {"confirmed", true, "provider", "whatsapp", "followUpId", followUpId,
            "reviewedFingerprint", preview.get("fingerprint"), "confirmedCustomerConsent", true};
    }

    Map outboxItem(String id) {
        // Linear scan of the outbox by id; returns null when no item matches.
        for (Object item : (List) call("deliveryOutbox")) {
            if (id.equals(((Map) item).get("id"))) return (Map) item;
        }
        return null;
    }

    @Test
    public void outlookConfigurationAndDeviceCodeSignIn() {
        // Sign-in is refused until a client ID is configured.
        assertEquals("Configure your Microsoft Application (client) ID first. Enable public-client flows and delegated Mail.Send/User.Read permissions.",
                error("startOutlookSignIn").getMessage());
        assertEquals("Enter the Application (client) ID from your Microsoft Entra public-client app registration.",
                error("configureOutlook", "clientId", "my-app").getMessage());
        // A valid ID passes, but a tenant containing a space is refused.
        assertEquals("Enter common, consumers, organizations, a tenant ID or tenant domain.",
                error("configureOutlook", "clientId", GUID, "tenant", "contoso tenant").getMessage());
        // Surrounding spaces are trimmed, and a blank tenant falls back to "common".
        Map outlook = (Map) ((Map) call("configureOutlook", "clientId", " " + GUID + " ", "tenant", " ")).get("outlook");
        assertEquals(true, outlook.get("configured"));
        assertEquals(false, outlook.get("connected"));
        assertEquals(GUID, outlook.get("clientId"));
        assertEquals("common", outlook.get("tenant"));
        // The device-code request cannot reach Microsoft: the failure is reported and no code is kept.
        assertNotNull(error("startOutlookSignIn").getMessage());
        // Because the failed start kept no code, polling reports the code as expired.
        assertEquals("The Microsoft sign-in code expired. Start sign-in again.", error("pollOutlookSignIn").getMessage());
    }

    @Test
    public void whatsAppConfigurationRulesAndDisconnect() {
        Object[] valid = {"token", TOKEN, "phoneId", "123456789", "apiVersion", "v21.0", "templateName", "follow_up", "language", "en_US"};
        // Each row holds a key, a bad value and the message expected when only that key is wrong.
        String[][] refusals = {
            {"token", "short", "Enter your own WhatsApp Business Platform access token."},
            {"phoneId", "+49 30 1234567", "Enter the sender Phone Number ID from Meta, not the phone number itself."},
            {"apiVersion", "21", "Enter the supported Graph API version shown in your Meta app dashboard (for example v26.0)."},
            {"language", "english", "Enter the approved template name and language code."},
            {"headerType", " image", "Choose a supported template header type."},
        };
        for (String[] refusal : refusals) {
            // A fresh map from the valid set on each pass ensures only one field is bad at a time.
            Map<String, Object> arguments = args(valid);
            arguments.put(refusal[0], refusal[1]);
            try {
                call("configureWhatsApp", arguments);
                // AssertionError is not a ChannelError, so this escapes the catch below and fails
                // the test.
                throw new AssertionError(refusal[0] + " accepted");
            } catch (ChannelError e) {
                assertEquals(refusal[2], e.getMessage());
            }
        }
        Map whatsapp = (Map) configureWhatsApp().get("whatsapp");
        assertEquals(true, whatsapp.get("configured"));
        assertEquals(false, whatsapp.get("verified"));
        // With no headerType given, the stored value defaults to "none".
        assertEquals("none", whatsapp.get("headerType"));
        writeCrm(false, "2030-01-02T10:00:00Z");
        // The stored phone "00 49 (30) 123-4567" comes out as "49301234567": the leading 00 is
        // dropped, as are spaces, parentheses and hyphens.
        assertEquals("49301234567", ((Map) call("deliveryPreview", "provider", "whatsapp", "followUpId", "f1")).get("to"));
        // Disconnecting returns nothing, and previews are then refused as before configuration.
        assertNull(call("disconnectDeliveryProvider", "provider", "whatsapp"));
        assertEquals("Connect or configure this provider in Connections first, or prepare the message in the installed app.",
                error("deliveryPreview", "provider", "whatsapp", "followUpId", "f1").getMessage());
    }

    @Test
    public void gmailAccountChooserAndItsCancel() {
        // send returns a holder the harness fills once the asynchronous result arrives; the
        // chooser opens as an activity for result.
        AtomicReference<Object> first = send("connectGmailAccount");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser uses request code 7310 and allows only the com.google account type.
        assertEquals(7310, chooser.requestCode);
        assertEquals("com.google", chooser.intent.getStringArrayExtra("allowableAccountTypes")[0]);
        // A second request while the first is pending fails at once with code "busy".
        ChannelError busy = awaitError(send("connectGmailAccount"));
        assertEquals("busy", busy.code);
        assertEquals("Finish the existing Google sign-in first.", busy.getMessage());

        // Cancelling the chooser fails the first request with code "cancelled".
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        ChannelError cancelled = awaitError(first);
        assertEquals("cancelled", cancelled.code);
        assertEquals("Google sign-in was cancelled.", cancelled.getMessage());

        // A chosen account still needs Google's gmail.send token; without it nothing is connected.
        AtomicReference<Object> second = send("connectGmailAccount");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "ann@gmail.com"));
        // With an account chosen but no token available offline, the request fails with code
        // "gmail_setup" and the connection stays off.
        assertEquals("gmail_setup", awaitError(second).code);
        assertEquals(false, ((Map) ((Map) call("deliveryStatus")).get("gmail")).get("connected"));
    }

    @Test
    public void previewAndDirectSendStopAtTheProvider() {
        writeCrm(false, "2030-01-02T10:00:00Z");
        assertEquals("Connect or configure this provider in Connections first, or prepare the message in the installed app.",
                error("deliveryPreview", "provider", "whatsapp", "followUpId", "f1").getMessage());
        configureWhatsApp();
        Map preview = (Map) call("deliveryPreview", "provider", "whatsapp", "followUpId", "f1");
        // The placeholder {name} is replaced with the client's name: "Hello {name}" becomes "Hello
        // Ann".
        assertEquals("Hello Ann", preview.get("message"));
        assertEquals("Ann", preview.get("clientName"));
        assertEquals("follow_up", ((Map) preview.get("template")).get("name"));
        assertEquals(64, ((String) preview.get("fingerprint")).length());

        Map<String, Object> approval = args(approval("f1"));
        // "confirmed" must be a boolean; the string "true" is refused.
        approval.put("confirmed", "true");
        assertEquals("Review the recipient and content before approving delivery.", errorWith("sendDelivery", approval));
        approval.put("confirmed", true);
        // Without the customer consent flag, sending is refused.
        approval.remove("confirmedCustomerConsent");
        assertEquals("Confirm this client agreed to receive WhatsApp messages from your business.", errorWith("sendDelivery", approval));
        approval.put("confirmedCustomerConsent", true);
        // A fingerprint that differs from the preview's is refused as changed content.
        approval.put("reviewedFingerprint", "0".repeat(64));
        assertTrue(errorWith("sendDelivery", approval).startsWith("The client, account, time, content or attachment changed since your review."));

        // The approved send goes out and cannot reach graph.facebook.com: acceptance is uncertain.
        Map sent = (Map) call("sendDelivery", approval("f1"));
        // The request cannot complete, so the attempt is recorded as "unknown" rather than failed,
        // and it is not scheduled.
        assertEquals("unknown", sent.get("status"));
        assertEquals(false, sent.get("scheduled"));
        assertEquals("unknown", outboxItem((String) sent.get("id")).get("status"));
        // Approving the same content again is refused while the uncertain attempt exists.
        assertTrue(errorWith("sendDelivery", args(approval("f1"))).startsWith("This content already has a queued, sending, accepted or uncertain attempt."));
        // The uncertain send's notice belongs to its business, and resetting the business takes it away.
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, notifications.getActiveNotifications().length);
        call("resetWorkspace", "id", "personal");
        assertEquals(0, notifications.getActiveNotifications().length);

        // Once the client is marked do-not-contact, the preview itself is refused.
        writeCrm(true, "2030-01-02T10:00:00Z");
        assertEquals("Do not contact is enabled for this client.", error("deliveryPreview", "provider", "whatsapp", "followUpId", "f1").getMessage());
    }

    /**
     * Returns the ChannelError message; if the call succeeds, the AssertionError escapes the catch
     * and fails the test, reporting the result.
     */
    String errorWith(String method, Map<String, Object> arguments) {
        try {
            throw new AssertionError(method + " succeeded with " + call(method, arguments));
        } catch (ChannelError e) {
            return e.getMessage();
        }
    }

    @Test
    public void scheduledDeliveryAlarmFiresTheReceiver() {
        // f1 is due in 2030; f2 is due five seconds from now.
        writeCrm(false, Instant.now().plusSeconds(5).toString());
        configureWhatsApp();
        // With exact alarms off, scheduled approval is refused; the same holds with notifications
        // disabled below.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertEquals("Enable Alarms & reminders before approving automatic sending.", errorWith("approveScheduledDelivery", args(approval("f1"))));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(errorWith("approveScheduledDelivery", args(approval("f1"))).startsWith("Enable notifications before approving automatic sending"));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // f2 lies only five seconds ahead, which is under the ten-second minimum.
        assertEquals("Choose a follow-up time at least ten seconds in the future.", errorWith("approveScheduledDelivery", args(approval("f2"))));
        assertEquals("Outbox item not found.", error("cancelScheduledDelivery", "id", "missing").getMessage());

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Approval queues the item and sets one alarm; cancelling removes the alarm and marks the
        // item cancelled.
        Map queued = (Map) call("approveScheduledDelivery", approval("f1"));
        assertEquals("queued", queued.get("status"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNull(call("cancelScheduledDelivery", "id", queued.get("id")));
        assertEquals("cancelled", outboxItem((String) queued.get("id")).get("status"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        Map again = (Map) call("approveScheduledDelivery", approval("f1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The new alarm is an RTC_WAKEUP alarm set for f1's exact due time in epoch milliseconds.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(Instant.parse("2030-01-01T10:00:00Z").toEpochMilli(), alarm.triggerAtTime);
        // Firing delivers the alarm's PendingIntent; the send it starts cannot complete offline
        // and ends as "unknown".
        alarms.fireAlarm(alarm);
        String id = (String) again.get("id");
        idleUntil(() -> "unknown".equals(outboxItem(id).get("status")));
        assertEquals("unknown", outboxItem(id).get("status"));
    }

    @Test
    public void atMostHundredScheduledDeliveries() {
        StringBuilder followUps = new StringBuilder();
        // Builds 101 follow-ups, f0 to f100. Each message differs ("Hi 0", "Hi 1", and so on), so
        // no approval hits the duplicate-content refusal.
        for (int i = 0; i <= 100; i++) {
            followUps.append(i == 0 ? "" : ",").append("{\"id\":\"f").append(i).append("\",\"clientId\":\"c1\",\"status\":\"Pending\",")
                    .append("\"channel\":\"WhatsApp\",\"title\":\"T\",\"message\":\"Hi ").append(i)
                    .append("\",\"deliveryMode\":\"automatic\",\"deliveryProvider\":\"whatsapp\",\"dueAt\":\"2030-01-01T10:00:00Z\"}");
        }
        call("writeState", "json", "{\"clients\":[{\"id\":\"c1\",\"name\":\"Ann\",\"phone\":\"+49301234567\"}],\"followUps\":[" + followUps + "]}");
        configureWhatsApp();
        // Exact alarms are allowed explicitly, since this class sets no value itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Approving f0 to f99 fills the limit of 100, so f100, the 101st, is refused.
        for (int i = 0; i < 100; i++) {
            call("approveScheduledDelivery", approval("f" + i));
        }
        assertEquals("Up to 100 automatic deliveries may be approved at once.", errorWith("approveScheduledDelivery", args(approval("f100"))));
    }

    /** The update state a successful checkAppUpdate stores, for a release newer than the app. */
    void storeCheckedRelease(long versionCode) throws Exception {
        // Writes the stored update state directly through saveState, skipping the network check;
        // the caller sets versionCode relative to the installed one.
        unnamed.AppUpdater.saveState(activity, new org.json.JSONObject().put("status", "idle").put("release",
                new org.json.JSONObject().put("packageName", activity.getPackageName()).put("version", "9.0.0")
                        .put("versionCode", versionCode).put("minSdk", 24).put("signerSha256", "cd".repeat(32))
                        .put("size", 1000).put("sha256", "ef".repeat(32)).put("url", "https://updates.example/app.apk")
                        .put("releaseNotes", "")));
    }

    @Test
    public void websiteUpdateCheckDownloadAndInstall() throws Exception {
        // The check fails offline; status stays idle and no update is offered.
        assertNotNull(error("checkAppUpdate").getMessage());
        Map status = (Map) call("updateDownloadStatus");
        assertEquals("idle", status.get("status"));
        assertEquals(false, status.get("updateAvailable"));
        assertEquals("Check for updates first.", error("startAppUpdate").getMessage());
        assertEquals("Download and verify the update first.", error("installDownloadedUpdate").getMessage());

        long installed = ((Number) status.get("installedVersionCode")).longValue();
        storeCheckedRelease(installed);
        // A release with the installed versionCode counts as up to date; one higher starts the
        // download.
        assertEquals("This app is already up to date.", error("startAppUpdate").getMessage());
        storeCheckedRelease(installed + 1);
        assertEquals("downloading", ((Map) call("startAppUpdate")).get("status"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CrmUpdateDownloadService.class.getName(), started.getComponent().getClassName());
        // The recorded service start is replayed into a service built here, since Robolectric only
        // records it.
        Robolectric.buildService(CrmUpdateDownloadService.class, started).create().startCommand(0, 1);
        // The download fails offline, yet the stored release still counts as available until the
        // update is cancelled.
        idleUntil(() -> "failed".equals(((Map) call("updateDownloadStatus")).get("status")));
        status = (Map) call("updateDownloadStatus");
        assertEquals("failed", status.get("status"));
        assertEquals("The update download failed. Check your connection and try again.", status.get("error"));
        assertEquals(true, status.get("updateAvailable"));
        assertEquals("cancelled", ((Map) call("cancelAppUpdate")).get("status"));

        // A stored "ready" is checked again against the file before the installer opens.
        unnamed.AppUpdater.saveState(activity, unnamed.AppUpdater.loadState(activity).put("status", "ready"));
        // Although the status says ready, the missing file is detected and installation is
        // refused.
        assertEquals("The update file is missing or incomplete. Download it again.", error("installDownloadedUpdate").getMessage());
    }

    @Test
    public void betaUpdatesNeedExactKeysAndBetaSignIn() {
        // Malformed requests all get this message: missing keys, an extra key, an upper-cased
        // scope or review id, or "confirmed" as a string.
        String invalid = "Review this beta update before continuing.";
        assertEquals(invalid, error("prepareBetaUpdate", "candidateId", REVIEW).getMessage());
        assertEquals(invalid, error("prepareBetaUpdate", "candidateId", REVIEW, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE, "extra", 1).getMessage());
        assertEquals(invalid, error("prepareBetaUpdate", "candidateId", REVIEW, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE.toUpperCase()).getMessage());
        assertEquals(invalid, error("startBetaUpdate", "reviewId", REVIEW, "confirmed", "true", "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE).getMessage());
        assertEquals(invalid, error("installBetaUpdate", "reviewId", REVIEW.toUpperCase(), "confirmed", true, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE).getMessage());
        // Well-formed requests meet the beta access check: no cloud session, no beta.
        String signIn = "Current beta approval and sign-in are required. Review the Beta page.";
        // With all keys well formed, the request reaches the access check and is refused without a
        // beta sign-in.
        assertEquals(signIn, error("prepareBetaUpdate", "candidateId", REVIEW, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE).getMessage());
        assertEquals(signIn, error("betaUpdateStatus", "reviewId", REVIEW, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE).getMessage());
        // cancelBetaUpdate is answered inline and finds no review to cancel.
        assertEquals(invalid, error("cancelBetaUpdate", "reviewId", REVIEW, "expectedUserId", "u1",
                "expectedWorkspaceId", "personal", "scopeId", SCOPE).getMessage());
    }

    @Test
    public void connectionLinksAndResearchSources() {
        // Refused: a plain http scheme, another subdomain, a non-default port, user info in the
        // authority, and a different store path.
        String refused = "This account setup link is not allowed.";
        for (String url : new String[] {"http://entra.microsoft.com/", "https://evil.microsoft.com/", "https://entra.microsoft.com:444/",
            "https://user@entra.microsoft.com/", "https://play.google.com/apps/testing/other"}) {
            assertEquals(url, refused, error("openConnectionUrl", "url", url).getMessage());
        }
        // None of the refused links started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Allowed links open as ACTION_VIEW with the URL exactly as given.
        for (String url : new String[] {"https://play.google.com/apps/testing/com.example.beacondesk", "https://entra.microsoft.com/#apps"}) {
            assertNull(call("openConnectionUrl", "url", url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        assertNull(call("openResearchSource", "url", "https://example.org/report"));
        Intent source = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/report", source.getDataString());
        // Research sources open with the browsable category.
        assertTrue(source.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A javascript: URL is refused.
        assertEquals("This source link is not allowed.", error("openResearchSource", "url", "javascript:alert(1)").getMessage());
        // Once the activity is finishing, opening a source is refused with a prompt to open the
        // app first.
        activity.finish();
        assertEquals("Open Beacon Desk before opening this source.", error("openResearchSource", "url", "https://example.org/").getMessage());
    }
}
