/*
 * Drives the app's channel methods for location, settings screens, the dialer, runtime
 * permissions, the caller card, phone contacts, sharing and launch actions inside a Robolectric
 * activity. It checks the intents they start and the exact refusal messages they return. The tests
 * use the inherited harness this way: call waits for a result, send leaves a call pending so the
 * test can first answer a permission dialog or activity result and then collect the outcome with
 * await, and error expects a failure. Shadows stand in for system services. The nested Contacts
 * provider serves fixed rows by path, and its tables are static, so the tests that install it
 * clear them first.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.role.RoleManager;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;
import unnamed.FollowUpReminders;
import unnamed.LocalDataStore;
import unnamed.MethodCall;

/** Jobs 15-21 and 38 of JOBS.md section 1: location, settings screens, dialer, permissions, caller card, contacts, sharing, launch actions. */
public class DeviceJobsTest extends ChannelHarness {
    /**
     * Returns and removes the next activity intent the app started, or null when none is left, so
     * the checks read intents in launch order.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Grants permissions on the application's shadow, so later permission checks pass. It does not
     * answer a pending request, which the tests still close through onRequestPermissionsResult.
     */
    void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** Makes an app of package pkg answer intents matching the filter. */
    void install(String pkg, IntentFilter filter) {
        // Implicit activity starts only match filters that carry the default category, so without
        // it the installed app would never be chosen.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The class part of the component is arbitrary; the assertions only read the package.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        // The activity has to be registered before a filter can be attached to it, and
        // addActivityIfNotPresent lets installWhatsApp add two filters under one package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /**
     * Builds a fix that is ageMs old on both clocks, so a freshness check on either clock sees the
     * same age. For example, 60_000 ms moves wall time back 60 s and elapsed realtime back
     * 60_000_000_000 ns.
     */
    Location fix(String provider, float accuracy, long ageMs) {
        Location l = new Location(provider);
        l.setLatitude(33.89);
        l.setLongitude(35.5);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis() - ageMs);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMs * 1_000_000L);
        return l;
    }

    /**
     * Replaces the app's stored state through the writeState channel method; the caller-card,
     * share and media tests use it to seed clients and library files.
     */
    void state(String json) {
        call("writeState", "json", json);
    }

    @Test
    public void currentLocationComesFromAFreshProviderFix() {
        grant("android.permission.ACCESS_FINE_LOCATION");
        // The first lookup stays pending, so a second lookup while it waits is refused with the
        // in-progress message instead of being queued.
        AtomicReference<Object> first = send("getCurrentLocation");
        assertEquals("A location lookup is already in progress.", error("getCurrentLocation").getMessage());
        // Only this simulated GPS fix, fresh and 8 m accurate, completes the pending lookup; its
        // values come back as doubles in the result map.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix("gps", 8f, 0));
        Map location = (Map) await(first);
        assertEquals(33.89, location.get("latitude"));
        assertEquals(35.5, location.get("longitude"));
        assertEquals(8.0, location.get("accuracy"));
        assertNotNull(location.get("time"));
    }

    @Test
    public void locationRefusals() {
        // With no location permission granted, the lookup asks for it under request code 8201 and
        // waits.
        AtomicReference<Object> denied = send("getCurrentLocation");
        assertEquals(8201, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both results are -1, meaning denied, so the pending call fails with the hint that points
        // to app settings.
        activity.onRequestPermissionsResult(8201, new String[] {"a", "b"}, new int[] {-1, -1});
        assertEquals("Permission was not granted. You can enable it in Android app settings.", awaitError(denied).getMessage());

        grant("android.permission.ACCESS_COARSE_LOCATION");
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // The coarse permission is held, but with the network and fused providers off the lookup
        // fails at once instead of waiting for a fix.
        shadowOf(manager).setProviderEnabled("network", false);
        shadowOf(manager).setProviderEnabled("fused", false);
        assertEquals("Enable Location services and allow precise location, or choose a Google Maps link manually.",
                error("getCurrentLocation").getMessage());
        // Only a fix from the last 30 s counts; an old one is never used.
        shadowOf(manager).setProviderEnabled("network", true);
        AtomicReference<Object> stale = send("getCurrentLocation");
        // The fix is 60_000 ms old, past the window, so the pending call ends with the
        // no-fresh-fix error rather than returning these coordinates.
        shadowOf(manager).simulateLocation(fix("network", 8f, 60_000));
        assertEquals("No fresh location fix was available. Check Location settings and try again; no old location was used.",
                awaitError(stale).getMessage());
    }

    @Test
    public void openMapPrefersTheMapsAppAndRefusesOtherLinks() {
        String link = "https://www.google.com/maps/search/?api=1&query=33.89,35.50";
        // The leading space shows that the URL is trimmed before it is checked. With no maps app
        // installed, the browsable view intent has no package, so the system picks the handler.
        assertEquals(true, call("openMap", "url", " " + link));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(view.getPackage());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        // Once an app with the maps package handles https views, the same kind of call targets it
        // by package, here with a short link.
        install("com.google.android.apps.maps", filter);
        call("openMap", "url", "https://maps.app.goo.gl/abc");
        assertEquals("com.google.android.apps.maps", started().getPackage());
        // Each rejected link breaks one rule: plain http, a host that only begins with the maps
        // host, user info before the host, a short-link host other than the accepted one, and an
        // empty string.
        for (String bad : new String[] {"http://www.google.com/maps", "https://maps.google.com.evil.example/",
                "https://me@www.google.com/maps", "https://goo.gl/x", ""}) {
            assertEquals("Use a valid HTTPS Google Maps link, such as https://www.google.com/maps/search/?api=1&query=33.89,35.50",
                    error("openMap", "url", bad).getMessage());
        }
    }

    @Test
    public void settingsScreensOpen() {
        // Each pair is a channel method and the settings action it must start; each of these calls
        // returns null.
        String[][] screens = {
            {"requestExactAlarms", "android.settings.REQUEST_SCHEDULE_EXACT_ALARM"},
            {"openNotificationSettings", "android.settings.APP_NOTIFICATION_SETTINGS"},
            {"openContactsSyncSettings", "android.settings.SYNC_SETTINGS"},
            {"openBatterySettings", "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"},
            {"openLocationSettings", "android.settings.LOCATION_SOURCE_SETTINGS"},
            {"requestOverlay", "android.settings.action.MANAGE_OVERLAY_PERMISSION"},
        };
        for (String[] screen : screens) {
            assertNull(call(screen[0]));
            assertEquals(screen[1], started().getAction());
        }
        // Exact alarms already allowed: nothing opens.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // When exact alarms are reported as already allowed, requestExactAlarms returns without
        // starting anything, so the started-activity queue is empty.
        assertNull(call("requestExactAlarms"));
        assertNull(started());
    }

    @Test
    public void dialOpensTheDialer() {
        // The number goes out as a tel: URI, and decoding it shows the spaces kept as typed.
        assertEquals(true, call("dial", "phone", "+961 70 000000"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+961 70 000000", Uri.decode(dial.getDataString()));
        // A blank number is refused before any intent is made. openSystemCallDialer then opens the
        // dialer with an empty tel: URI.
        assertEquals("Add a phone number to this client first.", error("dial", "phone", "  ").getMessage());
        assertNull(call("openSystemCallDialer"));
        assertEquals("tel:", started().getDataString());
    }

    @Test
    public void permissionsAreAskedOneAtATime() {
        // permissionStatus reports nine flags, and microphone is false because nothing has been
        // granted yet.
        Map status = (Map) call("permissionStatus");
        assertEquals(9, status.size());
        assertEquals(false, status.get("microphone"));
        AtomicReference<Object> phone = send("requestCallStatePermission");
        assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // While the phone-state request is pending, a second request is refused rather than
        // stacked.
        assertEquals("Finish the current permission request first.", error("requestNotifications").getMessage());
        grant("android.permission.READ_PHONE_STATE");
        // A result of 0 means granted; the pending call then resolves to null, and the status map
        // shows phoneState as true.
        activity.onRequestPermissionsResult(8201, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {0});
        assertNull(await(phone));
        assertEquals(true, ((Map) call("permissionStatus")).get("phoneState"));

        AtomicReference<Object> notifications = send("requestNotifications");
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // An empty result array, as when the dialog is dismissed, counts as a denial and fails the
        // call.
        activity.onRequestPermissionsResult(8201, new String[0], new int[0]);
        assertEquals("Permission was not granted. You can enable it in Android app settings.", awaitError(notifications).getMessage());
        // A refused review answers {granted:false} rather than an error.
        AtomicReference<Object> microphone = send("requestMicrophonePermission");
        activity.onRequestPermissionsResult(8201, new String[] {"android.permission.RECORD_AUDIO"}, new int[] {-1});
        // The microphone request reports a denial as data, unlike the notification request above.
        assertEquals(Collections.singletonMap("granted", false), await(microphone));
        grant("android.permission.READ_CONTACTS");
        // The permission is already granted, so the call answers granted true at once, without a
        // dialog.
        assertEquals(Collections.singletonMap("granted", true), call("requestContactsPermission"));
        // Out of the foreground no permission is asked.
        controller.pause().stop();
        // A stopped activity makes the request fail with the foreground_required code. Restart and
        // resume then return the activity to the foreground for the harness.
        assertEquals("foreground_required", error("requestContactsPermission").code);
        controller.restart().resume();
    }

    @Test
    public void callerIdRoleIsRequestedAfterContacts() {
        // If RoleManager does not offer the call-screening role, the request fails at once.
        assertEquals("This phone does not offer the caller ID role.", error("requestCallerId").getMessage());
        RoleManager roles = activity.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        AtomicReference<Object> request = send("requestCallerId");
        // Contacts access is asked for first. The role request starts only after that is granted,
        // as an activity started for result that carries the role name extra.
        assertEquals("android.permission.READ_CONTACTS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant("android.permission.READ_CONTACTS");
        activity.onRequestPermissionsResult(8201, new String[] {"android.permission.READ_CONTACTS"}, new int[] {0});
        Intent roleRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ROLE_CALL_SCREENING, roleRequest.getStringExtra(Intent.EXTRA_ROLE_NAME));
        shadowOf(activity).receiveResult(roleRequest, Activity.RESULT_OK, null);
        // The OK result is handled asynchronously, so the test idles until the reference is filled
        // and then expects a null result.
        idleUntil(() -> request.get() != null);
        assertNull(await(request));
        // Held already: no request opens.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        assertNull(call("requestCallerId"));
        // Once the role is held, requestCallerId opens nothing and callerStatus reports callerId
        // as true.
        assertEquals(true, ((Map) call("callerStatus")).get("callerId"));
    }

    @Test
    public void whatsAppCallerDetectionIsRefusedInThisBuild() {
        assertEquals("This website download does not request notification access. Use the Google Play build for optional WhatsApp caller detection.",
                error("requestWhatsAppCallAccess").getMessage());
        // Turning consent off still answers with a four-entry map in which no value is true, while
        // turning it on fails with the build message.
        Map off = (Map) call("setWhatsAppCallerConsent", "enabled", false);
        assertEquals(4, off.size());
        assertFalse(off.containsValue(true));
        assertTrue(error("setWhatsAppCallerConsent", "enabled", true).getMessage()
                .startsWith("WhatsApp caller detection is available only in the Google Play build"));
        Map status = (Map) call("callerStatus");
        assertEquals(false, status.get("whatsappDetectionSupported"));
    }

    @Test
    public void previewCallerCardShowsTheOverlayAndStartsItsService() {
        // With no clients stored, the preview is refused outright.
        assertEquals("Add a client first, then preview their call card.",
                error("previewCallerCard", "clientId", "c1").getMessage());
        // Two clients are seeded, so the card has to be found by id, not by position.
        state("{\"settings\":{},\"clients\":[{\"id\":\"c0\"},{\"id\":\"c1\",\"name\":\"Rima\",\"phone\":\"+96170000000\"}]}");
        // Without permission to draw overlays, the call still succeeds but answers shown false
        // with a reason.
        Map refused = (Map) call("previewCallerCard", "clientId", "c1");
        assertEquals(false, refused.get("shown"));
        assertEquals("Allow Circles AI to display over other apps to show the caller card.", refused.get("reason"));
        ShadowSettings.setCanDrawOverlays(true);
        Map shown = (Map) call("previewCallerCard", "clientId", "c1");
        assertEquals(true, shown.get("shown"));
        // The service start is posted to the main looper, so the looper is idled before the
        // started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CrmCallerOverlayService.class.getName(), service.getComponent().getClassName());
        assertEquals(true, ((Map) call("callerStatus")).get("visible"));
        // The notification's Close card action.
        Robolectric.buildService(CrmCallerOverlayService.class, new Intent("close")).create().startCommand(0, 1);
        assertEquals(false, ((Map) call("callerStatus")).get("visible"));
        call("previewCallerCard", "clientId", "c1");
        // dismissCallerCard hides the card and also stops the overlay service, which the
        // stopped-service check confirms.
        assertNull(call("dismissCallerCard"));
        assertEquals(false, ((Map) call("callerStatus")).get("visible"));
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
    }

    @Test
    public void lockedPhoneRequestsTheCallerCardActivity() {
        // The callerShowWhenLocked setting together with a locked keyguard sends the preview to a
        // card activity instead of the overlay. The call answers requested true, and the client id
        // travels as an intent extra.
        state("{\"settings\":{\"callerShowWhenLocked\":true},\"clients\":[{\"id\":\"c1\",\"name\":\"Rima\"}]}");
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Map requested = (Map) call("previewCallerCard", "clientId", "c1");
        assertEquals(true, requested.get("requested"));
        Intent card = started();
        assertEquals(CrmCallerCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("c1", card.getStringExtra("clientId"));
    }

    @Test
    public void callerDraftsAreListedAndAcknowledgedByRevision() throws Exception {
        // Drafts are seeded straight into the encrypted file that listCallerDrafts reads.
        LocalDataStore.instance.writeEncrypted(activity,
                "[{\"id\":\"d1\",\"clientId\":\"c1\",\"revision\":2},{\"id\":\"d2\",\"clientId\":\"c1\",\"revision\":1}]",
                "caller-drafts.bin");
        assertEquals(2, ((List) call("listCallerDrafts")).size());
        // An acknowledgement removes a draft by id and revision. d1 is acked at its stored
        // revision 2 and goes. d2 is stored at 1 but acked at 5, and it stays.
        call("ackCallerDrafts", "items", Arrays.asList(args("id", "d1", "revision", 2), args("id", "d2", "revision", 5)));
        List left = (List) call("listCallerDrafts");
        assertEquals(1, left.size());
        assertEquals("d2", ((Map) left.get(0)).get("id"));
        // Without a cloud session there is no handoff summary.
        assertNull(call("teamCustomerHandoff", "workspaceId", "team_t_u", "clientId", "c1"));
    }

    /** The phone's contacts provider as tables by path; selections are not applied. */
    public static final class Contacts extends ContentProvider {
        /**
         * Rows for each path, each row a column-to-value map; the maps are static, so the
         * registered provider and the tests see the same data.
         */
        static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
        /**
         * The values of every insert in call order, so a test can check the raw contact and then
         * its data row.
         */
        static final List<ContentValues> INSERTED = new ArrayList<>();

        /**
         * Appends one row, built from alternating column names and values, to the table of the
         * given path.
         */
        static void put(String path, Object... kv) {
            TABLES.computeIfAbsent(path, k -> new ArrayList<>()).add(args(kv));
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Any path under /contacts, such as /contacts/1, is served from the single /contacts
            // table. Selection, arguments and sort order are ignored, so a query returns every row
            // of the table.
            String path = uri.getPath().startsWith("/contacts") ? "/contacts" : uri.getPath();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : TABLES.getOrDefault(path, List.of())) {
                // A projected column that a row lacks comes back as null, because Map.get returns
                // null for a missing key.
                cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            }
            return cursor;
        }
        public Uri insert(Uri uri, ContentValues values) {
            INSERTED.add(values);
            // Every insert reports id 5, the raw contact id the tests seed. A data row inserted
            // after a raw contact therefore refers to raw contact 5.
            return ContentUris.withAppendedId(uri, 5);
        }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsAreReadFromTheProvider() {
        AtomicReference<Object> denied = send("contacts");
        // With no grant, the contacts call asks for permission, and this denial fails the call.
        activity.onRequestPermissionsResult(8201, new String[] {"android.permission.READ_CONTACTS"}, new int[] {-1});
        assertEquals("Permission was not granted. You can enable it in Android app settings.", awaitError(denied).getMessage());
        grant("android.permission.READ_CONTACTS");
        Contacts.TABLES.clear();
        Contacts.INSERTED.clear();
        // Contact 1 has two phone rows that differ only in spacing, and the expected list keeps
        // only the first. Emails are joined by contact_id, and Sami, who has no email row, gets an
        // empty string.
        Contacts.put("/data/emails", "contact_id", "1", "data1", "rima@example.com");
        Contacts.put("/data/phones", "contact_id", "1", "display_name", "Rima", "data1", "+961 70 000000");
        Contacts.put("/data/phones", "contact_id", "1", "display_name", "Rima", "data1", "+96170000000");
        Contacts.put("/data/phones", "contact_id", "2", "display_name", "Sami", "data1", "+96171111111");
        // The raw contact, lookup key and data rows feed search and refresh; since selections are
        // ignored, every query of a path sees all of its rows.
        Contacts.put("/raw_contacts", "_id", 5, "contact_id", 1, "account_name", "Work", "account_type", "com.google");
        Contacts.put("/contacts", "_id", 1, "lookup", "key1");
        Contacts.put("/data", "raw_contact_id", 5, "mimetype", "vnd.android.cursor.item/name", "data1", "Rima");
        Contacts.put("/data", "raw_contact_id", 5, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", "+96170000000");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // One entry per phone number, with the contact's e-mail.
        assertEquals(List.of(args("name", "Rima", "phone", "+961 70 000000", "email", "rima@example.com"),
                args("name", "Sami", "phone", "+96171111111", "email", "")), call("contacts"));

        // contactsSearch fills in the lookup key from the /contacts table.
        Map found = (Map) ((List) call("contactsSearch", "query", "Rima", "limit", 5)).get(0);
        assertEquals("Rima", found.get("name"));
        assertEquals("+96170000000", found.get("phone"));
        assertEquals("key1", found.get("contactLookupKey"));
        List links = List.of(args("clientId", "c1", "contactRawId", "5", "contactLookupKey", "key1",
                "contactAccountName", "Work", "contactAccountType", "com.google"), args("clientId", "c2", "contactRawId", "9"));
        // The first link matches raw contact 5 and its account, so its status is ok. Raw id 9 has
        // no row, so its status is missing.
        List refreshed = (List) call("contactsRefresh", "links", links);
        assertEquals("ok", ((Map) refreshed.get(0)).get("status"));
        assertEquals("missing", ((Map) refreshed.get(1)).get("status"));
        // The edit intent points at the contact's URI by its numeric id.
        assertEquals(true, call("contactsEdit", "contactId", "1", "contactLookupKey", "key1"));
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());
    }

    @Test
    public void contactAccountsAndCreation() {
        grant("android.permission.READ_CONTACTS");
        Contacts.TABLES.clear();
        Contacts.INSERTED.clear();
        Contacts.put("/raw_contacts", "_id", 5, "contact_id", 1, "account_name", "Work", "account_type", "com.google");
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // A syncable contacts adapter for the account type, plus one registered account of that
        // type, makes that account writable.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("com.android.contacts", "com.google", true, true)});
        shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google"));
        List accounts = (List) call("contactsAccounts");
        // The local phone-only choice comes first with an empty name and type, then the registered
        // account. The raw-contact account follows, labelled by its type and name.
        assertEquals(args("name", "", "type", "", "label", "This phone only", "local", true), accounts.get(0));
        assertEquals("Google · Work", ((Map) accounts.get(2)).get("label"));
        assertEquals("me@example.com", ((Map) accounts.get(1)).get("name"));
        // Listing accounts starts watching the contacts: a burst of changes tells Dart once, 1 s after the last.
        activity.getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        activity.getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        // Idling 1100 ms lets the 1 s quiet period end; counting the messages checks that the two
        // notifications were merged into one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(1, toDart.stream().filter(c -> "contactsChanged".equals(c.method)).count());

        // A blank name is rejected before anything is written.
        assertEquals("Enter a contact name first.", error("contactsCreate", "name", " ").getMessage());
        // An account named Gone has neither a raw contact nor a registration, so it is refused as
        // not writable.
        assertEquals("That contact account is no longer available for writing. Choose another account.",
                error("contactsCreate", "name", "Ana", "accountName", "Gone", "accountType", "com.google").getMessage());
        // The provider gives the new raw contact no lookup key, so it cannot be linked yet.
        assertEquals("The contact was created, but could not be linked yet. Find it in Phone contacts before creating another.",
                error("contactsCreate", "name", "Ana", "accountName", "Work", "accountType", "com.google").getMessage());
        // Linking failed, yet both inserts happened. First came the raw contact under the chosen
        // account, then the name data row pointing at the id 5 that the first insert returned.
        assertEquals("Work", Contacts.INSERTED.get(0).getAsString("account_name"));
        assertEquals("Ana", Contacts.INSERTED.get(1).getAsString("data1"));
        assertEquals(Long.valueOf(5), Contacts.INSERTED.get(1).getAsLong("raw_contact_id"));

        AtomicReference<Object> chosen = send("contactsChooseGoogleAccount");
        // The account chooser is started for result, and its authAccount and accountType extras
        // come back as name and type.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "me@example.com").putExtra("accountType", "com.google"));
        assertEquals(args("name", "me@example.com", "type", "com.google"), await(chosen));
    }

    /** A saved library file listed in the media of the active business. */
    void mediaFile(String name, long size) throws Exception {
        // The state lists only this file as media, so any other path counts as outside the
        // business.
        state("{\"settings\":{},\"media\":[{\"path\":\"" + name + "\"}]}");
        File file = new File(activity.getFilesDir(), "media/" + name);
        file.getParentFile().mkdirs();
        // setLength gives the file its exact size without writing any bytes, which is enough for
        // size checks such as the 20 MB limit.
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    void installWhatsApp() throws Exception {
        // One filter handles https views for opening links, and the other handles sends of any
        // type for attachments, both under the same package.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("https");
        install("com.whatsapp", view);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("*/*");
        install("com.whatsapp", send);
    }

    @Test
    public void shareOpensEachChannel() throws Exception {
        mediaFile("a.pdf", 10);
        assertEquals(true, call("share", "channel", "SMS", "phone", "+96170000000", "text", "hi"));
        Intent sms = started();
        // SMS uses an smsto URI and puts the text in the sms_body extra.
        assertEquals("smsto:+96170000000", Uri.decode(sms.getDataString()));
        assertEquals("hi", sms.getStringExtra("sms_body"));
        call("share", "channel", "Email", "email", "a@example.com", "title", "T", "text", "hi");
        // The email intent is wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        // Its mailto URI carries the subject and body as query parameters.
        Uri mailto = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("mailto", mailto.getScheme());
        assertEquals("a@example.com?subject=T&body=hi", Uri.decode(mailto.getEncodedSchemeSpecificPart()));
        call("share", "channel", "Other", "text", "hi", "paths", List.of("a.pdf"));
        // The saved file is shared through the app's .files content authority with a read grant,
        // and its MIME type is application/pdf.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(activity.getPackageName() + ".files", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        installWhatsApp();
        call("share", "channel", "WhatsApp", "phone", "00961 70 000000", "text", "hi");
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        // The 00 prefix and the spaces are removed, leaving the digits the wa.me link needs. With
        // the app installed, the intent targets its package.
        assertEquals("https://wa.me/96170000000?text=hi", wa.getDataString());
    }

    @Test
    public void shareRefusals() throws Exception {
        mediaFile("a.pdf", 10);
        // Each refusal checks one precondition: attachments on SMS, a missing phone number or
        // email address, a named email app that is not installed, a number without a country code,
        // no messaging app installed, and a file not listed in the business media.
        assertEquals("SMS supports text only. Use WhatsApp or email for attachments.",
                error("share", "channel", "SMS", "phone", "+1", "paths", List.of("a.pdf")).getMessage());
        assertEquals("Add a phone number to this client first.", error("share", "channel", "SMS").getMessage());
        assertEquals("Add an email address to this client first.", error("share", "channel", "Email").getMessage());
        assertEquals("The selected email app is not installed. Change your email app in Settings.",
                error("share", "channel", "Email", "email", "a@example.com", "emailApp", "gmail").getMessage());
        assertEquals("Add the country code to this client's phone number, for example +96170000000.",
                error("share", "channel", "WhatsApp", "phone", "70000000").getMessage());
        assertEquals("Install WhatsApp or WhatsApp Business to use this action.",
                error("share", "channel", "WhatsApp", "phone", "+96170000000").getMessage());
        assertEquals("Open a file belonging to this business.",
                error("share", "channel", "Other", "paths", List.of("b.pdf")).getMessage());
    }

    @Test
    public void assistantSelectionRules() throws Exception {
        // The file is one byte over 20 MiB, so the per-file size rule refuses it.
        mediaFile("big.bin", 20L * 1024 * 1024 + 1);
        installWhatsApp();
        // ok holds base arguments that pass. Each refusal below replaces or adds one key through
        // plus.
        Object[] ok = {"expectedIdentity", "device", "expectedWorkspaceId", "personal", "confirmed", true, "phone", "+96170000000"};
        Map opened = (Map) call("shareAssistantSelection", plus(ok, "text", "hi"));
        // Success only reports that the app was opened: delivery is not confirmed, and the
        // recipient comes from the phone number.
        assertEquals(args("opened", true, "recipientMustBeSelected", false, "deliveryConfirmed", false), opened);
        assertEquals("https://wa.me/96170000000?text=hi", started().getDataString());
        String review = "Review the prepared message and files before opening WhatsApp.";
        // An unexpected extra key, or a confirmed value other than the boolean true, is refused
        // with the review message.
        assertEquals(review, refusal("shareAssistantSelection", plus(ok, "text", "hi", "email", "x")).getMessage());
        assertEquals(review, refusal("shareAssistantSelection", plus(ok, "text", "hi", "confirmed", "yes")).getMessage());
        List<String> many = new ArrayList<>();
        // 21 paths exceed the limit of 20, and a repeated path breaks the distinct rule; both give
        // the same message.
        for (int i = 0; i < 21; i++) many.add("f" + i);
        assertEquals("Choose up to 20 distinct saved files.", refusal("shareAssistantSelection", plus(ok, "paths", many)).getMessage());
        assertEquals("Choose up to 20 distinct saved files.", refusal("shareAssistantSelection", plus(ok, "paths", List.of("a", "a"))).getMessage());
        // 12001 characters is over the accepted text length.
        assertEquals("Review a valid message or saved attachment.",
                refusal("shareAssistantSelection", plus(ok, "text", "x".repeat(12001))).getMessage());
        // 96170000000 lacks the leading +, so the contact number is refused.
        assertEquals("Review a valid international contact number before opening WhatsApp.",
                refusal("shareAssistantSelection", plus(ok, "text", "hi", "phone", "96170000000")).getMessage());
        assertEquals("Choose files of up to 20 MB each.", refusal("shareAssistantSelection", plus(ok, "paths", List.of("big.bin"))).getMessage());
        // An expected workspace other than the active personal one stops the selection.
        assertEquals("The account or business changed. Open file selection again.",
                refusal("shareAssistantSelection", plus(ok, "text", "hi", "expectedWorkspaceId", "other")).getMessage());
    }

    /**
     * Expects the call to fail. Reaching the throw means the call returned, and the AssertionError
     * reports its result; a ChannelError thrown by call is caught and returned instead.
     */
    ChannelError refusal(String method, Map<String, Object> arguments) {
        try {
            throw new AssertionError(method + " succeeded with " + call(method, arguments));
        } catch (ChannelError e) {
            return e;
        }
    }

    /** The pairs with later keys replacing earlier ones. */
    static Map<String, Object> plus(Object[] base, Object... more) {
        // For example, plus(ok, "confirmed", "yes") keeps every base pair except confirmed, which
        // becomes the string.
        Map<String, Object> map = args(base);
        map.putAll(args(more));
        return map;
    }

    @Test
    public void shareTextFileWritesAnExportOfTheActiveBusiness() throws Exception {
        // The name ../notes.csv is turned into .._notes.csv, so the slash can no longer lead out
        // of the export folder.
        assertEquals(true, call("shareTextFile", "name", "../notes.csv", "mime", "text/csv", "text", "a,b",
                "expectedWorkspaceId", "personal", "expectedActorId", "device"));
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("/.._notes.csv"));
        // The second segment of the URI path names the export's subfolder under
        // business-library-share in the cache directory; reading the file back checks the text
        // that was written.
        File export = new File(activity.getCacheDir(), "business-library-share/" + stream.getPathSegments().get(1) + "/.._notes.csv");
        assertEquals("a,b", new String(Files.readAllBytes(export.toPath()), "UTF-8"));
        // An expected workspace id that differs from the active one is refused with the
        // business-changed message.
        assertEquals("The active business changed. Open the export again.", error("shareTextFile", "name", "a.txt",
                "text", "x", "expectedWorkspaceId", "team_x", "expectedActorId", "device").getMessage());
    }

    /**
     * TestName exposes the running test's name, which launchIntent reads to choose the starting
     * intent.
     */
    @Rule
    public final TestName test = new TestName();

    @Override
    public Intent launchIntent() {
        // Only tests whose names start with launch get the calendar-inbox extras; all others use
        // the harness default.
        if (test.getMethodName().startsWith("launch")) {
            return new Intent(Intent.ACTION_MAIN).putExtra("teamCalendarInbox", "1").putExtra("workspaceId", "team_t_u");
        }
        return super.launchIntent();
    }

    @Test
    public void launchActionIsHandedOutOnceAndLaterIntentsGoToDart() throws Exception {
        assertEquals(args("teamCalendarInbox", "1", "workspaceId", "team_t_u"), call("getLaunchAction"));
        // The launch extras are handed out once, so a second read returns null.
        assertNull(call("getLaunchAction"));
        // A reminder notification's own intent.
        Intent reminder = shadowOf(FollowUpReminders.buildOpenIntent(activity, "c1", "f1", "personal", "")).getSavedIntent();
        assertEquals("belnolia://record/personal/c1/f1/", reminder.getDataString());
        // As a new intent, its record URI becomes an openRecord message carrying the client,
        // follow-up and workspace ids; the empty last argument does not appear in the message.
        controller.newIntent(reminder);
        MethodCall openRecord = toDart.get(toDart.size() - 1);
        assertEquals("openRecord", openRecord.method);
        assertEquals(args("clientId", "c1", "followUpId", "f1", "workspaceId", "personal"), openRecord.arguments);
        // A live-call notification for a call that is not active is dropped.
        int sent = toDart.size();
        // No call with request id r1 is active, so after idling no message has been sent and no
        // launch action is stored.
        controller.newIntent(new Intent().putExtra("liveCallRequestId", "r1").putExtra("liveCallAction", "open"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent, toDart.size());
        assertNull(call("getLaunchAction"));
        // A shared call recording, readable through a read grant.
        Uri audio = Uri.parse("content://media.example/audio/7");
        // The app grants itself read access to the URI, so the recording share below can be read
        // through a read grant.
        activity.getApplication().grantUriPermission(activity.getPackageName(), audio, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("audio/mp4").putExtra(Intent.EXTRA_STREAM, audio)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // The recording is passed to Dart with the active workspace and a recording id.
        Map shared = (Map) toDart.get(toDart.size() - 1).arguments;
        assertEquals("personal", shared.get("workspaceId"));
        assertNotNull(shared.get("sharedCallRecordingId"));
        // Without a read grant, or of another type, nothing is offered.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("audio/mp4").putExtra(Intent.EXTRA_STREAM, audio));
        assertNull(call("getLaunchAction"));
    }
}
