/*
 * Runs the network jobs through the channel against ServerStandIns, which records what each
 * provider received so that tests can read it back. Before each test the servers are installed and
 * PhoneSigner is set up for the activity. Helpers sign a user into a team workspace and write one
 * client with two follow-ups and a library file. Another helper sends a follow-up the way the
 * caller does: it fetches a preview, then sends with the preview's fingerprint and the
 * confirmation flags. Tests cover delivery over three providers, a refused token, device-code
 * sign-in, website and beta updates, and the team handoff text.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.GmailServer;
import unnamed.ServerStandIns;

/** The network jobs through the channel, answered by the servers' stand-ins (stubs/unnamed, stubs/servers, stubs/release). */
public class ServerJobsTest extends ChannelHarness {
    /** User u1 (Ann) of cloud.json, member of team t1 and approved for the beta. */
    static final String ANN = "cloud-u1-4f9c2a7e1b3d5860";
    /**
     * Passed as the Outlook client id when configuring that provider.
     */
    static final String GUID = "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d";
    /**
     * The beta candidate requested when preparing the beta update.
     */
    static final String CANDIDATE = "efc1c832-7645-43dd-ad98-61d3227c14bd";

    @Before
    public void servers() throws Exception {
        // Runs before each test so that the channel's network calls reach ServerStandIns and a
        // signer is present.
        ServerStandIns.install();
        PhoneSigner.install(activity);
    }

    /** Signs Ann in and opens her workspace in team t1. */
    void signInToTeam() throws Exception {
        // The session expires 7200000 ms (two hours) from now and the workspace lease 3600000 ms
        // (one hour) from now, so neither lapses during a test.
        call("setCloudSession", "value", new JSONObject().put("accessToken", ANN).put("expiresAt", System.currentTimeMillis() + 7200000L)
                .put("user", new JSONObject().put("id", "u1").put("email", "ann.berger@example.com").put("displayName", "Ann Berger"))
                .toString());
        // Team t1 with user u1; later calls address this workspace as team_t1_u1.
        writeCrm(new JSONObject().put("cloudWorkspace", new JSONObject().put("teamId", "t1").put("userId", "u1")
                .put("role", "member").put("scope", "edit").put("accessEpoch", "e1").put("leaseUntil", System.currentTimeMillis() + 3600000L)));
    }

    /** One client with a WhatsApp follow-up f1 and an email follow-up ByteRangeCopier that attaches the library file quote.txt. */
    void writeCrm(JSONObject settings) throws Exception {
        // The library file has to exist in the media directory before the state refers to it as
        // m1.
        Files.write(new File(unnamed.LocalDataStore.mediaDir(activity), "quote.txt").toPath(), "Quote 42".getBytes(StandardCharsets.UTF_8));
        // Shared by both follow-ups; {name} is filled with the client's name at send time, as the
        // assertions on the sent text show.
        JSONObject followUp = new JSONObject().put("clientId", "c1").put("status", "Pending").put("title", "Your quote")
                .put("message", "Hello {name}, the quote is ready.").put("dueAt", "2030-01-01T10:00:00Z");
        call("writeState", "json", new JSONObject().put("settings", settings)
                .put("clients", new JSONArray().put(new JSONObject().put("id", "c1").put("name", "Dora Lind")
                        .put("phone", "+49 30 1234567").put("email", "dora.lind@example.org")))
                .put("followUps", new JSONArray().put(new JSONObject(followUp.toString()).put("id", "f1").put("channel", "WhatsApp"))
                        .put(new JSONObject(followUp.toString()).put("id", "f2").put("channel", "Email").put("mediaIds", new JSONArray().put("m1"))))
                .put("media", new JSONArray().put(new JSONObject().put("id", "m1").put("path", "quote.txt").put("name", "quote.txt").put("mime", "text/plain"))).toString());
    }

    /** Previews the follow-up and sends it as Dart does once the person approved the preview. */
    Map send(String provider, String followUpId) {
        // The preview's fingerprint goes back as reviewedFingerprint, which ties the send to what
        // was previewed.
        Map preview = (Map) call("deliveryPreview", "provider", provider, "followUpId", followUpId);
        return (Map) call("sendDelivery", "confirmed", true, "provider", provider, "followUpId", followUpId,
                "reviewedFingerprint", preview.get("fingerprint"), "confirmedCustomerConsent", true);
    }

    void configureWhatsApp(String token) {
        // Phone id, API version, template and language are fixed; only the token differs between
        // tests.
        call("configureWhatsApp", "token", token, "phoneId", "109876543210987", "apiVersion", "v21.0",
                "templateName", "follow_up", "language", "en_US");
    }


    @Test
    public void sendDeliveryOverWhatsApp() throws Exception {
        writeCrm(new JSONObject());
        // Uses the token the business account holds, so the provider accepts it; compare the test
        // with a token that was never issued.
        configureWhatsApp(ServerStandIns.whatsApp.business.getString("accessToken"));
        assertEquals("sent", send("whatsapp", "f1").get("status"));
        JSONObject sent = ServerStandIns.whatsApp.sent.get(0);
        // The client's phone number is sent as digits only, without the plus sign and spaces.
        assertEquals("49301234567", sent.getString("to"));
        assertEquals("Hello Dora Lind, the quote is ready.", sent.getString("text"));
    }

    @Test
    public void outlookSignInThenSendDelivery() throws Exception {
        writeCrm(new JSONObject());
        call("configureOutlook", "clientId", GUID);
        // userCode is what the person would type at the provider; the test types it through enter.
        String code = (String) ((Map) call("startOutlookSignIn")).get("userCode");
        // The app asks Microsoft at most every five seconds; until the person enters the right code, it is pending.
        assertEquals(false, ServerStandIns.microsoft.enter("WRONG-CODE", "dora@contoso.example"));
        // Waits just past the five-second interval, as before each poll below, so that the poll
        // reaches the server.
        Thread.sleep(5001);
        assertEquals("pending", ((Map) call("pollOutlookSignIn")).get("status"));
        assertEquals(true, ServerStandIns.microsoft.enter(code, "dora@contoso.example"));
        Thread.sleep(5001);
        // The whole answer map is compared, so it must hold exactly status and account.
        assertEquals(Map.of("status", "connected", "account", "dora@contoso.example"), call("pollOutlookSignIn"));
        assertEquals("sent", send("outlook", "f2").get("status"));
        JSONObject mail = ServerStandIns.graph.sent.get(0);
        assertEquals(List.of("dora@contoso.example", "dora.lind@example.org", "Your quote"),
                List.of(mail.getString("from"), mail.getString("to"), mail.getString("subject")));
        // f2 lists one media item, m1, so the mail carries one attachment.
        assertEquals(1, mail.getInt("attachments"));

        // The person declines the next sign-in.
        ServerStandIns.microsoft.enter((String) ((Map) call("startOutlookSignIn")).get("userCode"), null);
        Thread.sleep(5001);
        // A null account passed to enter means the sign-in was declined, and the poll then fails
        // with this message.
        assertEquals("Microsoft sign-in was declined, expired or blocked by account policy. Start again or contact your administrator.",
                error("pollOutlookSignIn").getMessage());
    }

    @Test
    public void sendDeliveryOverGmail() throws Exception {
        writeCrm(new JSONObject());
        // The device's Google account and the gmail.send token its authenticator hands out.
        Account google = new Account("ann.berger@gmail.com", "com.google");
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(google);
        // Gives the device account a token for GmailServer.SCOPE that the connect step can find.
        accounts.setAuthToken(google, GmailServer.SCOPE, "ya29.device-token-0123456789");
        // connectGmailAccount is answered as a finished activity result whose authAccount extra
        // names the added account.
        answer(send("connectGmailAccount", args()), null, Activity.RESULT_OK, new Intent().putExtra("authAccount", google.name));
        assertEquals("sent", send("gmail", "f2").get("status"));
        JSONObject sent = ServerStandIns.gmail.sent.get(0);
        assertEquals("ann.berger@gmail.com", sent.getString("from"));
        assertEquals("dora.lind@example.org", sent.getString("to"));
        assertEquals("Your quote", sent.getString("subject"));
        assertEquals("Hello Dora Lind, the quote is ready.", sent.getString("text"));
        JSONObject attachment = sent.getJSONArray("attachments").getJSONObject(0);
        // The attachment's contentBytes are base64, and they decode to the library file's text.
        assertEquals(List.of("quote.txt", "Quote 42"), List.of(attachment.getString("name"),
                new String(BaseEncoding.base64().decode(attachment.getString("contentBytes")), StandardCharsets.UTF_8)));
    }

    @Test
    public void aProviderRefusesATokenItNeverIssued() throws Exception {
        writeCrm(new JSONObject());
        // A token the business account never issued, which the provider answers with HTTP 401.
        configureWhatsApp("EAAGnotissuedbymeta0123456789");
        Map sent = send("whatsapp", "f1");
        assertEquals("failed", sent.get("status"));
        // The failure comes back in the result map with status failed, not as a channel error.
        assertEquals("The provider rejected this request (HTTP 401). Check account access, recipient, attachment limits and approved template. Nothing was automatically retried.",
                sent.get("error"));
    }

    @Test
    public void websiteUpdateDownloadsAndOpensTheInstaller() throws Exception {
        Map checked = (Map) call("checkAppUpdate");
        // The release on offer has versionCode 2.
        assertEquals(2L, ((Number) ((Map) checked.get("release")).get("versionCode")).longValue());
        assertEquals("downloading", ((Map) call("startAppUpdate")).get("status"));
        // startAppUpdate only starts a service; Robolectric records started services without
        // running them, so the test builds and runs it here.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(CrmUpdateDownloadService.class, started).create().startCommand(0, 1);
        // The download completes asynchronously, so the test idles until the status reads ready.
        idleUntil(() -> "ready".equals(((Map) call("updateDownloadStatus")).get("status")));
        assertEquals("ready", ((Map) call("updateDownloadStatus")).get("status"));
        assertEquals("installer_opened", ((Map) call("installDownloadedUpdate")).get("status"));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void betaUpdateFromReviewToInstaller() throws Exception {
        // The beta is reviewed only in the app's focused window.
        controller.windowFocusChanged(true);
        signInToTeam();
        // scopeId is the lowercase hex SHA-256 of user id, email, workspace id and access token
        // joined by "|", and every later call presents it along with the expected ids.
        String scopeId = BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-256")
                .digest(("u1|ann.berger@example.com|team_t1_u1|" + ANN).getBytes(StandardCharsets.UTF_8)));
        Object[] scope = {"expectedUserId", "u1", "expectedWorkspaceId", "team_t1_u1", "scopeId", scopeId};
        // Each call builds its own arguments from the same scope entries and then adds its own
        // keys.
        Map<String, Object> prepare = args(scope);
        prepare.put("candidateId", CANDIDATE);
        Map review = (Map) call("prepareBetaUpdate", prepare);
        assertEquals("reviewed", review.get("status"));
        PhoneSigner.install(activity);
        Map<String, Object> confirmed = args(scope);
        confirmed.put("reviewId", review.get("reviewId"));
        confirmed.put("confirmed", true);
        call("startBetaUpdate", confirmed);
        Map<String, Object> statusArgs = args(scope);
        statusArgs.put("reviewId", review.get("reviewId"));
        // Polls with the reviewId until the beta download reports ready.
        idleUntil(() -> "ready".equals(((Map) call("betaUpdateStatus", statusArgs)).get("status")));
        assertEquals("ready", ((Map) call("betaUpdateStatus", statusArgs)).get("status"));
        // Installing takes the same confirmed arguments used to start, reviewId included.
        assertEquals("installer_opened", ((Map) call("installBetaUpdate", confirmed)).get("status"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void teamCustomerHandoffNamesTheTeammate() throws Exception {
        signInToTeam();
        assertEquals("Recent team activity \u00b7 Ben Ortiz", call("teamCustomerHandoff", "workspaceId", "team_t1_u1", "clientId", "c1"));
    }
}
