/*
 * Tests the cloud side of the channel: saved identities and sessions, the device signing key and
 * its proof token, offline team access grants, stored secrets, subscription links, the app lock,
 * consent, passkeys and Gmail setup. Each test sends calls as Dart would through ChannelHarness
 * and checks both replies and side effects, such as scheduled jobs, started activities, calls sent
 * back to Dart and file contents. The static builders produce JSON payloads whose fields line up
 * with one another: session() and team() both use device d1, and crm() and team() both describe
 * team t1 with access epoch e1.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class CloudJobsTest extends ChannelHarness {
    /**
     * The token is padded to a length the session check accepts, expiry is two hours ahead
     * (7200000 ms), and device d1 is active and key-bound, matching the deviceId that team() puts
     * in offline grants.
     */
    static String session(String userId) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("accessToken", "token-" + userId + "-0123456789")
                .put("expiresAt", now + 7200000L)
                .put("user", new JSONObject().put("id", userId).put("email", userId + "@example.com")
                        .put("displayName", "User " + userId).put("status", "active"))
                .put("device", new JSONObject().put("id", "d1").put("status", "active").put("keyBound", true))
                .toString();
    }

    /**
     * Takes a session string the channel returned and gives its user.id, so a test can tell which
     * account is active.
     */
    static String userOf(Object session) throws Exception {
        return new JSONObject((String) session).getJSONObject("user").getString("id");
    }

    boolean sentToDart(String method) {
        // This waits until such a call appears or the harness gives up; the check is then
        // repeated, so a timeout returns false instead of throwing.
        idleUntil(() -> toDart.stream().anyMatch(c -> method.equals(c.method)));
        return toDart.stream().anyMatch(c -> method.equals(c.method));
    }

    void assertError(String message, String method, Object... keyValues) {
        // Only the message is compared; the error code is not checked.
        assertEquals(message, error(method, keyValues).getMessage());
    }

    boolean fileHolds(String name, String text) throws Exception {
        // ISO-8859-1 turns each byte into exactly one char, so any binary file decodes without
        // loss and a plaintext substring can be searched for. A missing file makes readAllBytes
        // throw.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.ISO_8859_1).contains(text);
    }

    @Test
    public void cloudIdentitiesAndSession() throws Exception {
        assertNull(call("getCloudSession"));
        // Saving an identity does not activate it: the session set next is the one that
        // getCloudSession returns.
        assertNull(call("saveCloudIdentity", "session", session("alice")));
        assertNull(call("setCloudSession", "value", session("bob")));
        assertEquals("bob", userOf(call("getCloudSession")));
        // The saved identities file does not hold alice's email as plain text.
        assertFalse(fileHolds("cloud-identities.bin", "alice@example.com"));
        List<Map> list = (List<Map>) call("listCloudIdentities");
        assertEquals(2, list.size());
        for (Map identity : list) {
            // Only bob's entry is marked active, and both accounts count as signed in.
            assertEquals(identity.get("userId").equals("bob"), identity.get("active"));
            assertEquals(true, identity.get("signedIn"));
        }
        assertEquals("alice", userOf(call("selectCloudIdentity", "userId", "alice")));
        assertEquals("alice", userOf(call("getCloudSession")));
        // The reserved id "device" switches to the default device business, which has no cloud
        // session.
        assertNull(call("selectCloudIdentity", "userId", "device"));
        assertNull(call("getCloudSession"));
        assertEquals("bob", userOf(call("selectCloudIdentity", "userId", "bob")));
        // Signing out stops the team calendar job that a signed-in team workspace scheduled.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        call("writeState", "json", crm("bob"));
        JobScheduler jobs = activity.getSystemService(JobScheduler.class);
        // Writing state that names bob's team workspace leads to job 278302 being scheduled.
        assertNotNull(jobs.getPendingJob(278302));
        assertNull(call("deleteCloudSession"));
        assertNull(call("getCloudSession"));
        assertNull(jobs.getPendingJob(278302));
        // Once signed out, bob's identity is still saved but cannot be selected without signing in
        // again.
        assertError("Sign in to this account again.", "selectCloudIdentity", "userId", "bob");
        // Map.equals ignores order, so the LinkedHashMap from args matches however the reply is
        // ordered. Alice never had a team workspace, so the counts are zero.
        assertEquals(args("removed", true, "workspacesCleared", 0, "filesDeleted", 0), call("removeCloudIdentity", "userId", "alice"));
        list = (List<Map>) call("listCloudIdentities");
        assertEquals(1, list.size());
        // Bob remains, but he is signed out.
        assertEquals(false, list.get(0).get("signedIn"));
    }

    @Test
    public void cloudIdentityRefusals() throws Exception {
        assertError("This saved account is no longer available.", "selectCloudIdentity", "userId", "nobody");
        assertError("The cloud session has no valid access token.", "setCloudSession", "value",
                new JSONObject(session("bob")).put("accessToken", "short").toString());
        // A session whose user id is the reserved "device" is refused.
        assertError("The account session has no valid user identity. Sign in again.", "saveCloudIdentity", "session",
                session("device"));
        assertError("Invalid saved account.", "removeCloudIdentity", "userId", "device");
        // "device" and an id with a slash are refused as malformed, while "nobody" is well formed
        // but not saved.
        assertError("Invalid saved account.", "removeCloudIdentity", "userId", "bad/id");
        assertError("This saved account is no longer available.", "removeCloudIdentity", "userId", "nobody");
        // The account that owns the active team workspace cannot be removed.
        call("setCloudSession", "value", session("bob"));
        call("writeState", "json", crm("bob"));
        assertError("Switch to the default device business before removing this account.", "removeCloudIdentity", "userId", "bob");
    }

    static String crm(String userId) throws Exception {
        // The lease runs one hour ahead (3600000 ms), and the workspace id the tests use with it
        // is team_t1_ followed by the user id.
        return new JSONObject().put("settings", new JSONObject().put("cloudWorkspace", new JSONObject()
                .put("teamId", "t1").put("userId", userId).put("role", "member").put("scope", "edit")
                .put("accessEpoch", "e1").put("crmAppendOnly", false).put("capacityReadOnly", false)
                .put("leaseUntil", System.currentTimeMillis() + 3600000L))).toString();
    }

    static byte[] b64(String text) {
        // The decoding uses URL-safe base64 with no padding or line breaks, which is how the JWK
        // coordinates and JWT parts are encoded.
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** DER INTEGER of an unsigned 32-byte value. */
    static byte[] derInteger(byte[] raw, int from) {
        // BigInteger(1, …) reads the bytes as unsigned, and toByteArray gives the minimal
        // two's-complement form: leading zero bytes are dropped, and a 0x00 byte is added when the
        // top bit is set. For example, a first byte of 0x80 gives 33 bytes. So the length is 1 to
        // 33, which fits in a single short-form length byte.
        byte[] value = new BigInteger(1, Arrays.copyOfRange(raw, from, from + 32)).toByteArray();
        byte[] der = new byte[value.length + 2];
        der[0] = 2;
        der[1] = (byte) value.length;
        System.arraycopy(value, 0, der, 2, value.length);
        return der;
    }

    @Test
    public void deviceKeyAndSignedProof() throws Exception {
        Map jwk = (Map) call("cloudDeviceKey");
        assertEquals("EC", jwk.get("kty"));
        assertEquals("P-256", jwk.get("crv"));
        assertEquals(32, b64((String) jwk.get("x")).length);
        // A second request returns the same key, which shows it is kept and not generated again.
        assertEquals(jwk, call("cloudDeviceKey"));
        String challenge = "Challenge_0123456789-abc";
        String[] jwt = ((String) call("cloudSignProof", "challenge", challenge)).split("\\.");
        assertEquals(3, jwt.length);
        assertEquals("ES256", new JSONObject(new String(b64(jwt[0]), StandardCharsets.UTF_8)).getString("alg"));
        JSONObject claims = new JSONObject(new String(b64(jwt[1]), StandardCharsets.UTF_8));
        assertEquals("https://app.example", claims.getString("aud"));
        assertEquals("device-issuance", claims.getString("purpose"));
        assertEquals(challenge, claims.getString("nonce"));
        // The proof is valid for 120 seconds after it is issued.
        assertEquals(claims.getLong("iat") + 120, claims.getLong("exp"));
        // The raw r|s signature verifies with the published key.
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        // The public key is rebuilt from the unsigned x and y coordinates on P-256.
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
                new ECPoint(new BigInteger(1, b64((String) jwk.get("x"))), new BigInteger(1, b64((String) jwk.get("y")))),
                parameters.getParameterSpec(ECParameterSpec.class)));
        byte[] raw = b64(jwt[2]);
        // An ES256 signature is the raw 32-byte r followed by the 32-byte s. SHA256withECDSA
        // expects a DER SEQUENCE of two INTEGERs, so the signature is rewrapped first.
        assertEquals(64, raw.length);
        byte[] r = derInteger(raw, 0), s = derInteger(raw, 32);
        byte[] der = new byte[r.length + s.length + 2];
        der[0] = 0x30;
        // Each INTEGER is at most 35 bytes, so the sequence body is at most 70 and fits in one
        // length byte.
        der[1] = (byte) (r.length + s.length);
        System.arraycopy(r, 0, der, 2, r.length);
        System.arraycopy(s, 0, der, 2 + r.length, s.length);
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        // The signed input is the encoded header and payload joined by a dot, exactly as they
        // appear in the token.
        verifier.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
        assertTrue(verifier.verify(der));

        // A challenge that is too short, one that contains spaces, and one of 513 characters are
        // each refused with the same message.
        for (String bad : new String[] {"too-short", "has space in the challenge text", "x".repeat(513)}) {
            assertError("The cloud device challenge is invalid. Start sign-in again.", "cloudSignProof", "challenge", bad);
        }
    }

    static String team(long issuedAt, long lifetime) throws Exception {
        JSONObject grant = new JSONObject(crm("u1")).getJSONObject("settings").getJSONObject("cloudWorkspace");
        // The lease is removed and membership is copied before the device fields are added, so
        // membership carries only the team role fields, while the offline grant also holds
        // deviceId d1 and a window from issuedAt to issuedAt + lifetime.
        grant.remove("leaseUntil");
        JSONObject membership = new JSONObject(grant.toString());
        grant.put("deviceId", "d1").put("issuedAt", issuedAt).put("expiresAt", issuedAt + lifetime);
        return new JSONObject().put("id", "t1").put("accessEpoch", "e1").put("membership", membership)
                .put("offlineAccess", grant).toString();
    }

    @Test
    public void offlineTeamAccess() throws Exception {
        Settings.Global.putInt(activity.getContentResolver(), "boot_count", 3);
        String workspace = "team_t1_u1", token = new JSONObject(session("u1")).getString("accessToken");
        long now = System.currentTimeMillis();
        call("setCloudSession", "value", session("u1"));
        call("writeState", "json", crm("u1"));
        // A one-hour grant is issued while online, with a session and state for the same user and
        // team.
        assertEquals(true, call("issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now, 3600000L)));
        JSONObject cache = new JSONObject((String) call("offlineCrmCache", "workspace", workspace, "online", true));
        assertEquals("d1", cache.getJSONObject("grant").getString("deviceId"));
        String next = new JSONObject().put("ready", true).put("cursor", 0).put("items", new JSONArray()).toString();
        // Passing the current revision together with the next payload stores new data, and the
        // reply carries a new revision that the later seal needs.
        cache = new JSONObject((String) call("offlineCrmCache", "workspace", workspace, "online", true,
                "revision", cache.getString("revision"), "next", next));
        assertTrue(cache.getJSONObject("data").getBoolean("ready"));
        String revision = cache.getString("revision");
        // Offline reads need a sealed grant and no validated network.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Empty capabilities leave the active network unvalidated, which offline reads require.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // Before the grant is sealed, an offline read gives nothing.
        assertNull(call("offlineCrmCache", "workspace", workspace, "online", false));
        assertEquals(true, call("sealOfflineCrmAccess", "workspace", workspace, "revision", revision));
        cache = new JSONObject((String) call("offlineCrmCache", "workspace", workspace, "online", false));
        assertEquals(revision, cache.getString("revision"));
        // The access token does not appear as plain text in the grant file.
        assertFalse(fileHolds("offline-crm-access.bin", token));
        assertEquals(true, call("revokeOfflineCrmAccess", "workspace", workspace));
        // After revocation, even an online read gives nothing.
        assertNull(call("offlineCrmCache", "workspace", workspace, "online", true));
    }

    @Test
    public void offlineTeamAccessRefusals() throws Exception {
        Settings.Global.putInt(activity.getContentResolver(), "boot_count", 3);
        String workspace = "team_t1_u1", token = new JSONObject(session("u1")).getString("accessToken");
        long now = System.currentTimeMillis();
        String refused = "Connect to verify team access first.";
        // With no session and no team state yet, issuing is refused.
        assertError(refused, "issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now, 3600000L));
        call("setCloudSession", "value", session("u1"));
        call("writeState", "json", crm("u1"));
        assertError(refused, "issueOfflineCrmAccess", "workspace", workspace, "token", "token-other-0123456789", "team", team(now, 3600000L));
        // A lifetime one millisecond past 24 hours is refused, while one hour is accepted below.
        assertError(refused, "issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now, 86400001L));
        // A grant issued 61 seconds ago is refused, while one issued now is accepted.
        assertError(refused, "issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now - 61000L, 3600000L));
        // The workspace names team t2, but the grant is for team t1.
        assertError(refused, "issueOfflineCrmAccess", "workspace", "team_t2_u1", "token", token, "team", team(now, 3600000L));
        assertEquals(true, call("issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now, 3600000L)));
        String revision = new JSONObject((String) call("offlineCrmCache", "workspace", workspace, "online", true)).getString("revision");
        // An update carrying a revision that does not match is refused.
        assertError(refused, "offlineCrmCache", "workspace", workspace, "online", true, "revision", "stale", "next", "{}");
        revision = new JSONObject((String) call("offlineCrmCache", "workspace", workspace, "online", true, "revision", revision,
                "next", "{\"ready\":true,\"cursor\":0}")).getString("revision");
        assertError(refused, "sealOfflineCrmAccess", "workspace", workspace, "revision", "stale");
        assertEquals(true, call("sealOfflineCrmAccess", "workspace", workspace, "revision", revision));
        // With a validated network the offline path is refused.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(),
                ShadowNetworkCapabilities.newInstance().addCapability(12).addCapability(16));
        assertError(refused, "offlineCrmCache", "workspace", workspace, "online", false);
        // A call that runs after the app left the screen is refused.
        CountDownLatch gate = new CountDownLatch(1);
        // This task holds the I/O executor, so the two calls sent next wait behind it until the
        // gate opens.
        activity.ioExecutor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        AtomicReference<Object> issue = send("issueOfflineCrmAccess", "workspace", workspace, "token", token, "team", team(now, 3600000L));
        AtomicReference<Object> cache = send("offlineCrmCache", "workspace", workspace, "online", true);
        // The activity is stopped before the gate opens, so the queued calls run only after the
        // app has left the screen.
        controller.pause().stop();
        gate.countDown();
        idleUntil(() -> cache.get() != null);
        assertEquals("Open the app to refresh business access.", ((ChannelError) issue.get()).getMessage());
        assertEquals("Open the app to check team access.", ((ChannelError) cache.get()).getMessage());
        // The activity is resumed again, so the harness teardown pauses and stops an activity that
        // is running.
        controller.start().resume();
    }

    static String voiceKey(String kind, String identity) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
        // The key is the SHA-256 of the identity as 64 zero-padded hex digits, cut to its first
        // 16, giving "assistant.<kind>." followed by 16 hex characters.
        return "assistant." + kind + "." + String.format("%064x", new BigInteger(1, digest)).substring(0, 16);
    }

    Object secret(String method, String key, Object value) {
        // The expected workspace and identity are pinned to the personal workspace and the device
        // identity, which is the state a fresh device starts in.
        return call(method, "key", key, "value", value, "expectedWorkspaceId", "personal", "expectedIdentity", "device");
    }

    @Test
    public void secrets() throws Exception {
        assertEquals(false, secret("secretStatus", "openai", null));
        // Surrounding spaces are trimmed before the value is stored, as the read below shows.
        assertNull(secret("setSecret", "openai", "  sk-test-value "));
        assertEquals(true, secret("secretStatus", "openai", null));
        assertEquals("sk-test-value", secret("getSecret", "openai", null));
        // The stored credentials file does not contain the secret as plain text.
        assertFalse(fileHolds("credentials.bin", "sk-test-value"));
        assertNull(secret("deleteSecret", "openai", null));
        assertEquals(false, secret("secretStatus", "openai", null));
        assertNull(secret("getSecret", "openai", null));
        String voice = voiceKey("voiceIdentity", "device");
        assertNull(secret("setSecret", voice, "profile"));
        // Saving the device's voice identity key notifies Dart with voiceProfileChanged.
        assertTrue(sentToDart("voiceProfileChanged"));
        assertEquals("profile", secret("getSecret", voiceKey("voiceIdentity", "device"), null));
        // A customVoice key for the same identity is separate and was never set.
        assertEquals(false, secret("secretStatus", voiceKey("customVoice", "device"), null));
    }

    @Test
    public void secretRefusals() throws Exception {
        // A call with no key is refused.
        assertError("Choose a credential.", "getSecret", "expectedWorkspaceId", "personal");
        assertError("This credential is managed by its account connection.", "getSecret", "key", "gmail.account");
        // A voice key derived from another identity does not belong to the device identity.
        assertError("This voice profile belongs to another account.", "setSecret", "key", voiceKey("voiceIdentity", "alice"), "value", "x");
        assertError("The active business changed. Save this setting again in its original business.", "setSecret",
                "key", "openai", "value", "x", "expectedWorkspaceId", "team_t1_u1");
        assertError("The active account changed. Save this setting again in its original account.", "setSecret",
                "key", "openai", "value", "x", "expectedIdentity", "alice");
        assertError("Enter a value before saving.", "setSecret", "key", "openai", "value", "   ");
        // A value that is only spaces and a value that is not a string are both refused as empty.
        assertError("Enter a value before saving.", "setSecret", "key", "openai", "value", 5);
        // Signed in, the device business is closed to this account.
        call("setCloudSession", "value", session("alice"));
        assertError("Reconnect and unlock this business before continuing.", "getSecret", "key", "openai");
    }

    @Test
    public void subscriptionsAnswerUnpaid() {
        Map unpaid = args("available", false, "active", false);
        // Billing reports unavailable and inactive, and restoring gives the same answer.
        assertEquals(unpaid, call("billingStatus"));
        assertEquals(unpaid, call("restoreSubscriptions"));
        assertEquals(List.of(), call("querySubscriptionOffers"));
        assertEquals("Google Play billing is not available in this build.", error("launchSubscriptionPurchase", "sku", "pro").getMessage());
        // This link uses https with one sku and this app's package, and it is the only one that
        // opens a view activity.
        String link = "https://play.google.com/store/account/subscriptions?sku=premium_1&package=com.belnolia.belnolia_crm";
        assertNull(call("openPlaySubscriptionManagement", "url", link));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertError("This subscription link is invalid.", "openPlaySubscriptionManagement", "url", "");
        // An http link, a link with a fragment and a link with a repeated sku are each refused as
        // not allowed.
        for (String bad : new String[] {"http://play.google.com/store/account/subscriptions?sku=a&package=net.example.app",
                "https://play.google.com/store/account/subscriptions?sku=a&package=net.example.app#x",
                "https://play.google.com/store/account/subscriptions?sku=a&sku=b&package=net.example.app"}) {
            assertError("This subscription management link is not allowed.", "openPlaySubscriptionManagement", "url", bad);
        }
        assertError("This subscription does not belong to this app.", "openPlaySubscriptionManagement", "url",
                "https://play.google.com/store/account/subscriptions?sku=a&package=net.example.app");
        // A sku with a capital letter is refused even when the package is this app's.
        assertError("This subscription does not belong to this app.", "openPlaySubscriptionManagement", "url",
                "https://play.google.com/store/account/subscriptions?sku=Premium&package=com.belnolia.belnolia_crm");
        // None of the refused links started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appLock() {
        // Without a secure lock screen, authentication is refused before any prompt is shown.
        assertError("Set a screen lock PIN, password, or fingerprint on your phone first.", "authenticate");
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        AtomicReference<Object> unlock = send("authenticate");
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // A second request is refused while the first prompt is still open.
        assertError("An unlock request is already open.", "authenticate");
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(true, await(unlock));
        unlock = send("authenticate");
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        // A cancel by the user answers false instead of an error.
        assertEquals(false, await(unlock));
        unlock = send("authenticate");
        idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts.");
        // A lockout comes back as an error carrying the prompt's message.
        assertEquals("Too many attempts.", awaitError(unlock).getMessage());
    }

    @Test
    public void consentAndAnalytics() {
        Map consent = (Map) call("marketingConsentStatus");
        assertEquals(false, consent.get("enabled"));
        assertEquals("2026-10-31.1", consent.get("consentVersion"));
        String review = "Review the current feature measurement choice before saving.";
        // Enabling consent needs both the current version and confirmed true, so each of these
        // three calls is refused.
        assertError(review, "setMarketingConsent", "enabled", true, "consentVersion", "2026-10-31.1");
        assertError(review, "setMarketingConsent", "enabled", true, "consentVersion", "2025-01-01.1", "confirmed", true);
        assertError(review, "setMarketingConsent", "enabled", true, "consentVersion", "2026-10-31.1", "confirmed", false);
        consent = (Map) call("setMarketingConsent", "enabled", true, "consentVersion", "2026-10-31.1", "confirmed", true);
        assertEquals(true, consent.get("enabled"));
        assertNotNull(consent.get("updatedAt"));
        // Enabling consent notifies Dart with marketingConsentChanged.
        assertTrue(sentToDart("marketingConsentChanged"));
        assertEquals(consent, call("marketingConsentStatus"));
        assertEquals(false, ((Map) call("setMarketingConsent", "enabled", false, "consentVersion", "2026-10-31.1", "confirmed", true)).get("enabled"));

        // Analytics consent starts disabled with no update time, and events are dropped until it
        // is enabled.
        assertEquals(args("enabled", false, "updatedAt", null), call("analyticsStatus"));
        assertEquals(false, call("logAnalyticsEvent", "name", "client_added"));
        assertEquals(true, ((Map) call("setAnalyticsConsent", "enabled", true)).get("enabled"));
        assertEquals(true, call("logAnalyticsEvent", "name", "client_added", "parameters", args("count", 2)));
        // A name that starts with a digit is refused as invalid.
        assertEquals("Invalid analytics event.", error("logAnalyticsEvent", "name", "1bad-name").getMessage());
        assertEquals(false, ((Map) call("setAnalyticsConsent", "enabled", false)).get("enabled"));
        assertEquals(false, call("logAnalyticsEvent", "name", "client_added"));
    }

    @Test
    public void passkeyOptionsWithoutRelyingPartyAreRefused() {
        assertEquals(true, call("passkeyAvailable"));
        // Options that carry only a challenge fail, with create and get each giving its own error
        // code.
        assertEquals("CREATE_UNKNOWN", error("createPasskey", "options", "{\"challenge\":\"abc\"}").code);
        assertEquals("GET_NO_CREDENTIALS", error("usePasskey", "options", "{\"challenge\":\"abc\"}").code);
        assertNull(call("cancelPasskey"));
    }

    @Test
    public void resetCancelsPendingGmailSetup() {
        AtomicReference<Object> connect = send("connectGmailAccount");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Gmail setup opens its chooser for a result with request code 7310.
        assertEquals(7310, chooser.requestCode);
        // While that setup is pending, a second one is refused with code busy.
        assertEquals("busy", error("connectGmailAccount").code);
        call("resetWorkspace", "id", "personal");
        // Resetting the workspace fails the pending setup with code cancelled.
        ChannelError cancelled = awaitError(connect);
        assertEquals("cancelled", cancelled.code);
        assertEquals("Account setup was cancelled because local data was reset or removed.", cancelled.getMessage());
        // The chooser's late answer finds no pending setup; a new setup may start.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "a@example.com"));
        connect = send("connectGmailAccount");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // When the chooser is cancelled, the new setup fails with a sign-in cancelled message.
        assertEquals("Google sign-in was cancelled.", ((ChannelError) connect.get()).getMessage());
    }
}
