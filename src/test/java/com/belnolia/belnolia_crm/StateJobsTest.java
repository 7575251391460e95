/*
 * Covers the local state jobs reached through the channel. These are app info and delivery status,
 * encrypted state storage, the team invitation job, per-business workspaces, the local business
 * catalog and its capacity proof, encrypted backup through document pickers, device reset and
 * uninstall, and assistant orb preferences. Helpers build a full state JSON from given settings
 * and media entries and write text files into the media library under the files directory. Several
 * tests change the cloud session or permissions partway through, so the same request can succeed
 * or fail depending on what was set just before it.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1-4, 24, 25 and 36: app info, encrypted state, workspaces, local businesses, backup, reset, orb. */
public class StateJobsTest extends ChannelHarness {
    /**
     * A minimal session for user u1; its token is also the expected token in the capacity proofs.
     */
    static final String SESSION = "{\"accessToken\":\"tok-0123456789abcdef\",\"user\":{\"id\":\"u1\",\"email\":\"a@b.c\"}}";
    static final String OPEN = "android.intent.action.OPEN_DOCUMENT";
    static final String CREATE = "android.intent.action.CREATE_DOCUMENT";
    /**
     * Settings-only state that links the active workspace to team t1 for user u1, which later
     * reads back as team_t1_u1.
     */
    static final String TEAM = "{\"settings\":{\"cloudWorkspace\":{\"teamId\":\"t1\",\"userId\":\"u1\",\"role\":\"admin\"}}}";

    /**
     * Builds a schemaVersion 1 state with empty lists; settings must be JSON object text, and
     * media must be comma-separated object texts or empty.
     */
    static String state(String settings, String media) {
        return "{\"schemaVersion\":1,\"clients\":[],\"followUps\":[],\"notes\":[],\"activities\":[],\"templates\":[],"
                + "\"media\":[" + media + "],\"settings\":" + settings + "}";
    }

    /**
     * Writes UTF-8 text to files/media/name, creating the directory first, and returns the file so
     * tests can check whether it survives.
     */
    File library(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), "media/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void appInfoAndDeviceStatus() {
        Map info = (Map) call("getAppInfo");
        assertEquals(activity.getPackageName(), info.get("packageName"));
        assertEquals(35, info.get("sdkInt"));
        // updateInfo answers with the same map as getAppInfo.
        assertEquals(info, call("updateInfo"));

        // Set before asking, so exactAlarms reads true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Map status = (Map) call("deliveryStatus");
        // Robolectric's package has no signing certificate, which reads as "".
        assertEquals("", status.get("signingSha1"));
        assertEquals(true, status.get("exactAlarms"));
        // Nothing has been queued for delivery yet.
        assertEquals(0, status.get("queuedCount"));
        assertEquals(activity.getPackageName(), status.get("packageName"));
        assertTrue(status.keySet().containsAll(List.of("gmail", "outlook", "whatsapp")));
    }

    @Test
    public void stateIsSavedEncrypted() throws Exception {
        assertNull(call("readState"));
        String json = state("{\"themeMode\":\"dark\",\"allowScreenshots\":false}", "");
        // Because allowScreenshots is false, writing this state sets FLAG_SECURE on the window.
        assertNull(call("writeState", "json", json));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(json, call("readState"));
        // The stored file starts with byte 1, and the plain setting text does not appear in it.
        byte[] stored = Files.readAllBytes(new File(activity.getFilesDir(), "crm.bin").toPath());
        assertEquals(1, stored[0]);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("dark"));
        // A state whose localBusinessId is "x y" is refused, and the state saved earlier still
        // reads back unchanged.
        assertEquals("Invalid active business.", error("writeState", "json", state("{\"localBusinessId\":\"x y\"}", "")).getMessage());
        assertEquals(json, call("readState"));
    }

    @Test
    public void writeStateSchedulesInvitationJobWhileSignedInWithNotifications() {
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        call("writeState", "json", state("{}", ""));
        // There is no session or permission yet, so no invitation job is scheduled.
        assertNull(scheduler.getPendingJob(278302));

        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        call("setCloudSession", "value", SESSION);
        call("writeState", "json", TEAM);
        // With the notification permission, a session and a team workspace, the write schedules a
        // persisted job every 900000 ms (15 minutes) on any network.
        JobInfo job = scheduler.getPendingJob(278302);
        assertEquals(new ComponentName(activity, TeamCalendarInvitationJob.class), job.getService());
        assertEquals(900000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());
        // The workspace the job serves is kept in the team_calendar_inbox preferences.
        assertEquals("team_t1_u1", activity.getSharedPreferences("team_calendar_inbox", 0).getString("workspace", null));

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // A notification under the job's id lets the test see the job remove it.
        notifications.notify(278302, new Notification.Builder(activity, "belnolia_followups_v1")
                .setSmallIcon(R.drawable.ic_crm_notification).build());
        shadowOf(activity.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        // With the permission denied, onStartJob returns false, which tells the scheduler there is
        // no work left, and the notification is gone.
        TeamCalendarInvitationJob service = Robolectric.buildService(TeamCalendarInvitationJob.class).create().get();
        assertFalse(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
        assertNull(shadowOf(notifications).getNotification(278302));
        // Writing the team state again while the permission is denied cancels the pending job.
        call("writeState", "json", TEAM);
        assertNull(scheduler.getPendingJob(278302));
    }

    @Test
    public void workspacesAreKeptPerBusiness() throws Exception {
        String personal = state("{\"themeMode\":\"dark\"}", "");
        assertNull(call("readWorkspace", "id", "personal"));
        // writeWorkspace answers null on success, and the same text reads back.
        assertNull(call("writeWorkspace", "id", "personal", "json", personal));
        assertEquals(personal, call("readWorkspace", "id", "personal"));
        // The state names no local business, so writing it under local_a is refused.
        assertEquals("The selected business changed.", error("writeWorkspace", "id", "local_a", "json", personal).getMessage());
        // 31457281 is one more than 30 × 1024 × 1024 = 31457280, so the padding alone puts the
        // JSON over the 30 MB limit.
        char[] big = new char[31457281];
        Arrays.fill(big, ' ');
        assertEquals("This workspace exceeds the 30 MB local size limit.",
                error("writeWorkspace", "id", "personal", "json", personal + new String(big)).getMessage());
    }

    @Test
    public void resetWorkspaceDeletesOnlyUnsharedFiles() throws Exception {
        // own.txt is referenced only by the team workspace, while shared.txt is also referenced by
        // the personal workspace, so only own.txt should be deleted.
        File own = library("own.txt", "a");
        File shared = library("shared.txt", "b");
        call("writeWorkspace", "id", "personal", "json", state("{}", "{\"id\":\"m3\",\"path\":\"shared.txt\"}"));
        call("setCloudSession", "value", SESSION);
        String team = new JSONObject(state("{\"uiLanguage\":\"de\",\"cloudWorkspace\":{\"teamId\":\"t1\",\"userId\":\"u1\"}}",
                "{\"id\":\"m1\",\"path\":\"own.txt\"},{\"id\":\"m2\",\"path\":\"shared.txt\"}")).toString();
        call("writeState", "json", team);
        // Clears the calls recorded toward Dart so the check below sees only those made by the
        // reset.
        toDart.clear();
        Map result = (Map) call("resetWorkspace", "id", "team_t1_u1");
        // One file is deleted, and one is kept because another workspace still references it.
        assertEquals(1, result.get("filesDeleted"));
        assertEquals(1, result.get("sharedFilesKept"));
        assertFalse(own.exists());
        assertTrue(shared.exists());
        JSONObject reset = new JSONObject((String) call("readState"));
        assertEquals(reset.toString(), result.get("json"));
        assertEquals(0, reset.getJSONArray("media").length());
        // The reset empties media but keeps settings such as uiLanguage, and marks
        // nativeResetComplete.
        assertEquals("de", reset.getJSONObject("settings").getString("uiLanguage"));
        assertTrue(reset.getJSONObject("settings").getBoolean("nativeResetComplete"));
        assertTrue(toDart.stream().anyMatch(c -> "workspaceReset".equals(c.method)));
    }

    @Test
    public void localBusinessCatalog() {
        List items = (List) call("getLocalBusinesses");
        // A fresh catalog lists personal first.
        assertEquals("personal", ((Map) items.get(0)).get("id"));
        // Names are trimmed before saving.
        items = (List) call("setLocalBusinesses", "items", List.of(args("id", "personal", "name", " Shop ")));
        assertEquals("Shop", ((Map) items.get(0)).get("name"));
        // An id such as team_x is refused as a local business identifier.
        assertEquals("Invalid local business identifier.",
                error("setLocalBusinesses", "items", List.of(args("id", "team_x", "name", "A"))).getMessage());
        // A name that trims to nothing fails the 1–120 character rule.
        assertEquals("Use a unique business and a name of 1\u2013120 characters.",
                error("setLocalBusinesses", "items", List.of(args("id", "personal", "name", " "))).getMessage());
    }

    /**
     * Builds the createLocalBusiness arguments: the name, the user and token the person reviewed,
     * the reviewed limit, and when the capacity was verified and when it expires.
     */
    Object[] proof(String name, Object user, Object token, Object limit, long verifiedAt, long expiresAt) {
        return new Object[] {"name", name, "expectedUserId", user, "expectedToken", token, "reviewedLimit", limit,
                "capacityVerifiedAt", verifiedAt, "capacityExpiresAt", expiresAt};
    }

    @Test
    public void createLocalBusinessNeedsAFreshCapacityProof() {
        long now = System.currentTimeMillis();
        String token = "tok-0123456789abcdef";
        // With no proof fields at all, the request is refused before anything else is checked.
        assertEquals("Refresh your personal business capacity before adding a business.", error("createLocalBusiness", "name", "A").getMessage());
        // Each call below changes one field of an otherwise valid proof, or the session around it,
        // to show the message that change causes.
        assertEquals("Use a business name of 1 to 100 characters.", error("createLocalBusiness", proof(" ", "u1", token, 3, now, now + 30000)).getMessage());
        assertEquals("Sign in and verify your personal plan before adding a local business.", error("createLocalBusiness", proof("A", " ", token, 3, now, now + 30000)).getMessage());
        assertEquals("Sign in to verify local business capacity.", error("createLocalBusiness", proof("A", "u1", token, 3, now, now + 30000)).getMessage());
        call("setCloudSession", "value", SESSION);
        assertEquals("The signed-in account changed. Review its capacity again.", error("createLocalBusiness", proof("A", "u1", "other-token-0123456", 3, now, now + 30000)).getMessage());
        // A check verified 46000 ms ago counts as expired, even though capacityExpiresAt is still
        // ahead.
        assertEquals("The business capacity check expired. Connect and try again.", error("createLocalBusiness", proof("A", "u1", token, 3, now - 46000, now + 30000)).getMessage());
        // A reviewed limit of 0 is refused.
        assertEquals("Invalid reviewed business limit.", error("createLocalBusiness", proof("A", "u1", token, 0, now, now + 30000)).getMessage());

        // The name is trimmed, the new id starts with local_, and the owner is the session's user.
        Map created = (Map) call("createLocalBusiness", proof(" Bakery ", "u1", token, 3, now, now + 30000));
        Map business = (Map) created.get("business");
        assertEquals("Bakery", business.get("name"));
        assertEquals("u1", business.get("ownerId"));
        assertTrue(((String) business.get("id")).startsWith("local_"));
        List items = (List) created.get("items");
        assertTrue(items.contains(business));
        assertEquals(items, call("getLocalBusinesses"));
        // Passing the current item count as the limit means the catalog is already full.
        assertEquals("This installation has reached the current personal plan's local business limit. Existing businesses stay available.",
                error("createLocalBusiness", proof("C", "u1", token, items.size(), now, now + 30000)).getMessage());

        String id = (String) business.get("id");
        List<Map<String, Object>> others = List.of(args("id", "local_account_u1", "name", "Mine"));
        // The new business now has a workspace with a media entry, so removing it from the catalog
        // is refused until that workspace is reset.
        call("writeWorkspace", "id", id, "json", state("{\"localBusinessId\":\"" + id + "\"}", "{\"id\":\"m\",\"path\":\"m.txt\"}"));
        assertEquals("Reset this business before removing it from the device catalog.", error("setLocalBusinesses", "items", others).getMessage());
        call("resetWorkspace", "id", id);
        // After the reset the catalog can be replaced by the single other item.
        assertEquals(1, ((List) call("setLocalBusinesses", "items", others)).size());

        // A session with legal.required set to true blocks creation.
        call("setCloudSession", "value", SESSION.replace("}}", "},\"legal\":{\"required\":true}}"));
        assertEquals("Resolve the account access notice before adding a business.", error("createLocalBusiness", proof("A", "u1", token, 3, now, now + 30000)).getMessage());
        // Once the session is deleted, a catalog holding local_account_u1 is refused as belonging
        // to another saved account.
        call("deleteCloudSession");
        assertEquals("This local business belongs to another saved account.",
                error("setLocalBusinesses", "items", others).getMessage());
    }

    @Test
    public void backupExportsAndRestoresThroughDocuments() throws Exception {
        // Seven characters are refused on both export and restore; eight is the minimum.
        assertEquals("Use a backup password with at least 8 characters.", error("exportBackup", "password", "1234567", "json", "{}").getMessage());
        assertEquals("Enter the backup password (at least 8 characters).", error("restoreBackup", "password", "1234567").getMessage());
        library("note.txt", "hello");
        String json = state("{\"assistantJobs\":[1]}", "{\"id\":\"m1\",\"path\":\"note.txt\",\"size\":5}");
        call("writeState", "json", json);
        // The content resolver shadow maps this URI to an in-memory stream, so the exported bytes
        // can be read back.
        Uri backup = Uri.parse("content://documents/out.lumen");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(backup, written);
        // answer delivers the CREATE_DOCUMENT result carrying the URI; the export writes there and
        // answers true.
        assertEquals(true, answer(send("exportBackup", "password", "correct horse", "json", json), CREATE, Activity.RESULT_OK, new Intent().setData(backup)));
        // The suggested title ends with a four-digit year, two-digit month and day, and .lumen.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("Beacon-Desk-\\d{4}-\\d\\d-\\d\\d\\.lumen"));
        byte[] bytes = written.toByteArray();
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(backup, () -> new ByteArrayInputStream(bytes));
        Uri plain = Uri.parse("content://documents/plain.txt");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(plain,
                () -> new ByteArrayInputStream("not a backup file at all, longer than 32 bytes".getBytes()));
        // The backup opens with an 8-byte ASCII header, and the library file's text does not
        // appear in it in the clear.
        assertEquals("EGETYBK2", new String(bytes, 0, 8, StandardCharsets.US_ASCII));
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("hello"));

        // A wrong password and a damaged file get the same message.
        assertEquals("The backup password is incorrect, or the file is damaged.",
                failure(send("restoreBackup", "password", "wrong password"), OPEN, new Intent().setData(backup)).getMessage());
        // A file longer than 32 bytes that is not a backup gets a message of its own.
        assertEquals("This is not a supported Circles AI backup.",
                failure(send("restoreBackup", "password", "correct horse"), OPEN, new Intent().setData(plain)).getMessage());

        JSONObject restored = new JSONObject((String) answer(send("restoreBackup", "password", "correct horse"), OPEN, Activity.RESULT_OK, new Intent().setData(backup)));
        // assistantJobs is dropped from the restored settings.
        assertFalse(restored.getJSONObject("settings").has("assistantJobs"));
        // The restored media path is read from the restored JSON rather than assumed.
        String restoredName = restored.getJSONArray("media").getJSONObject(0).getString("path");
        File restoredFile = new File(activity.getFilesDir(), "media/" + restoredName);
        assertEquals("hello", new String(Files.readAllBytes(restoredFile.toPath()), StandardCharsets.UTF_8));
        // A restore stays pending until it is committed or rolled back, and another restore is
        // refused in the meantime.
        assertEquals("Finish the pending restore first.", failure(send("restoreBackup", "password", "correct horse"), OPEN, new Intent().setData(backup)).getMessage());
        call("rollbackRestore");
        // Rolling back deletes the media file the restore wrote.
        assertFalse(restoredFile.exists());

        restored = new JSONObject((String) answer(send("restoreBackup", "password", "correct horse"), OPEN, Activity.RESULT_OK, new Intent().setData(backup)));
        // The restored state is written first, then committed; after that the restored file stays
        // in place.
        call("writeState", "json", restored.toString());
        call("commitRestore");
        restoredName = restored.getJSONArray("media").getJSONObject(0).getString("path");
        assertTrue(new File(activity.getFilesDir(), "media/" + restoredName).exists());
    }

    @Test
    public void resetDeviceDataWipesLocalData() throws Exception {
        // The confirmation must be exactly "RESET"; lowercase is refused.
        assertEquals("Type RESET to confirm clearing this device's local data.", error("resetDeviceData", "confirmation", "reset").getMessage());
        File file = library("a.txt", "x");
        File cached = new File(activity.getCacheDir(), "c.tmp");
        Files.write(cached.toPath(), new byte[] {1});
        call("writeState", "json", state("{\"themeMode\":\"dark\"}", "{\"id\":\"m\",\"path\":\"a.txt\"}"));
        // Puts a key under the cloud device alias so the test can check that the reset removes it.
        DeviceKeyStore.KEYS.put("crm.circle.cloud.device.v1", new SecretKeySpec(new byte[16], "AES"));
        Map result = (Map) call("resetDeviceData", "confirmation", "RESET");
        assertFalse(DeviceKeyStore.KEYS.containsKey("crm.circle.cloud.device.v1"));
        // The answer reports that only local data was reset, with no cloud data or external files
        // deleted.
        assertEquals(Map.of("reset", true, "cloudDataDeleted", false, "externalFilesDeleted", false), result);
        assertFalse(file.exists());
        assertFalse(cached.exists());
        JSONObject reset = new JSONObject((String) call("readState"));
        // Settings read back without the themeMode written earlier.
        assertFalse(reset.getJSONObject("settings").has("themeMode"));

        // requestUninstall starts the system uninstall activity for this package.
        assertEquals(true, call("requestUninstall"));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.UNINSTALL_PACKAGE", uninstall.getAction());
        assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void orbPreferencesPerAccount() {
        // An owner with nothing saved gets an empty map.
        assertEquals(Map.of(), call("getAssistantOrbPreferences", "owner", "device"));
        // The unknown key other is dropped, and chat 2.0 comes back as the whole number 2.
        Map saved = (Map) call("saveAssistantOrbPreferences", "owner", "device",
                "values", args("x", 0.25, "y", 0.75, "chat", 2.0, "next", 5, "last", "call", "other", 1));
        assertEquals(Map.of("x", 0.25, "y", 0.75, "chat", 2, "next", 5, "last", "call"), saved);
        assertEquals(saved, call("getAssistantOrbPreferences", "owner", "device"));
        // Reading preferences for u1 while device is the active owner is refused.
        assertEquals("The active account changed.", error("getAssistantOrbPreferences", "owner", "u1").getMessage());
        assertEquals("Missing orb preferences.", error("saveAssistantOrbPreferences", "owner", "device").getMessage());
        // x = 1.5 fails the requirement, while 0.25 and 0.75 above pass.
        assertEquals("Failed requirement.", error("saveAssistantOrbPreferences", "owner", "device", "values", args("x", 1.5)).getMessage());
        // A voice value of 6 fails outright, unlike other, which was silently dropped.
        assertEquals("Failed requirement.", error("saveAssistantOrbPreferences", "owner", "device", "values", args("voice", 6)).getMessage());
        // A last value of 41 characters is dropped rather than refused, which leaves an empty map.
        Map trimmed = (Map) call("saveAssistantOrbPreferences", "owner", "device", "values", args("last", "x".repeat(41)));
        assertEquals(Map.of(), trimmed);
    }
}
