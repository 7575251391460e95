/*
 * Decides how an incoming-call caller card is shown and finds the client it belongs to.
 * findMatchingClient compares a caller number with each client's phone, first by bare digits and
 * then in E.164 form, using a country such as the one resolveCountryCode picks. showCallerCard
 * either requests a lock-screen card through an activity intent plus a notification, or hands off
 * to CallerCardController, and falls back to a detail-free notification on an exception. Lock
 * behaviour comes from the workspace settings object's callerShowWhenLocked and appLock flags, and
 * lastStatusMessage and lastBlockedTime are volatile status shared with other threads.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.belnolia.belnolia_crm.CrmCallerCardActivity;
import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallerCardHelper {
    public static CrmCallbackTask cachedCard;
    /**
     * Wall-clock milliseconds of the last time the lock-screen card launch threw; stays 0 until
     * that first happens.
     */
    public static volatile long lastBlockedTime;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so a status screen on another thread sees the latest text; this class replaces it
     * only when the lock-screen popup launch throws.
     */
    public static volatile String lastStatusMessage = "No incoming call has been detected yet.";

    /**
     * Builds the intent that opens CrmCallerCardActivity for one client and draft; ids are read
     * with optString, so a missing id becomes an empty string.
     */
    public static Intent buildCardIntent(Context context, JSONObject workspace, JSONObject client, JSONObject draft) {
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
        return new Intent(context, CrmCallerCardActivity.class).addFlags(335544320)
                .putExtra("clientId", client.optString("id"))
                .putExtra("workspaceId", CloudAccountManager.getActiveBusinessId(workspace))
                .putExtra("draftId", draft.optString("id"));
    }

    /**
     * Keeps only digit characters and then strips a leading 00 through removePrefix, e.g. "00
     * 44-20 123" gives "004420123" and then "4420123"; a leading + is simply dropped, so
     * "+4420123" gives the same "4420123".
     */
    public static String digitsOnly(String str) throws IOException {
        StringBuilder sb = new StringBuilder();
        int length = str.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            char cCharAt = str.charAt(i);
            if (Character.isDigit(cCharAt)) {
                sb.append(cCharAt);
            }
            i++;
        }
        String string = sb.toString();
        return KotlinTextUtils.removePrefix(string, "00");
    }

    /** The same as digitsOnly. */
    public static String digits(String phone) throws IOException {
        return digitsOnly(phone);
    }

    /**
     * Whether the caller card may stay open once the app lock is switched on: only when caller
     * details are allowed while locked.
     */
    public static boolean keepsCallerCard(JSONObject crm) {
        return isShowWhenLocked(crm);
    }

    /** The same as previewCallerCard. */
    public static Map preview(MainActivity activity, JSONObject crm, JSONObject client) throws JSONException {
        return previewCallerCard(activity, crm, client);
    }

    /**
     * Returns the one client whose phone matches the caller, or null when the caller has fewer
     * than seven digits, when nobody matches, or when two or more clients match.
     */
    public static JSONObject findMatchingClient(JSONArray clients, String phone, String country) {
        try {
            String digits = digitsOnly(phone);
            // Short numbers are refused before any comparison, e.g. "12-34" has only four digits.
            if (digits.length() < 7) {
                return null;
            }
            // The JSONArray is copied into a list first; getJSONObject throws for a non-object
            // element, and that exception leaves through rethrow unwrapped.
            IntRange range = RangeUtils.until(0, clients.length());
            ArrayList all = new ArrayList(CollectionUtils.sizeOrDefault(range));
            Iterator it = range.iterator();
            while (true) {
                IntRangeIterator rangeIterator = (IntRangeIterator) it;
                if (!rangeIterator.hasMore) {
                    break;
                }
                all.add(clients.getJSONObject(rangeIterator.nextInt()));
            }
            String normalized = normalizePhone(phone, country);
            ArrayList matches = new ArrayList();
            int size = all.size();
            int i = 0;
            while (i < size) {
                Object item = all.get(i);
                i++;
                JSONObject client = (JSONObject) item;
                String clientPhone = client.optString("phone");
                // Match on the raw digits first, then on the E.164 form.
                if (!digitsOnly(clientPhone).equals(digits)) {
                    // formatNumberToE164 gives null when it cannot format the caller number, and
                    // then only the digit comparison counts.
                    if (normalized == null) {
                        continue;
                    }
                    String otherPhone = client.optString("phone");
                    if (!Equality.areEqual(normalizePhone(otherPhone, country), normalized)) {
                        continue;
                    }
                }
                matches.add(item);
            }
            // Two clients sharing one number are treated as ambiguous and give null rather than an
            // arbitrary pick.
            return (JSONObject) (matches.size() == 1 ? matches.get(0) : null);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns false outright when caller details may show while locked; otherwise the device
     * counts as locked if the workspace app lock is on or the keyguard is currently locked.
     */
    public static boolean isDeviceLocked(Context context, JSONObject workspace) {
        if (isShowWhenLocked(workspace)) {
            return false;
        }
        JSONObject jSONObjectOptJSONObject = workspace.optJSONObject("settings");
        return (jSONObjectOptJSONObject != null && jSONObjectOptJSONObject.optBoolean("appLock", false)) || context.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public static boolean isShowWhenLocked(JSONObject workspace) {
        JSONObject jSONObjectOptJSONObject = workspace.optJSONObject("settings");
        return jSONObjectOptJSONObject != null && jSONObjectOptJSONObject.optBoolean("callerShowWhenLocked", false);
    }

    /**
     * Trims the number, rewrites a leading 00 as +, and formats it to E.164 for the upper-cased
     * country, e.g. "0044 20 123" is formatted as "+44 20 123"; the country must not be null,
     * since toUpperCase is called on it.
     */
    public static String normalizePhone(String str, String str2) {
        String strP = KotlinTextUtils.trim(str).toString();
        if (StringUtils.startsWith(strP, "00")) {
            strP = "+".concat(KotlinTextUtils.drop(2, strP));
        }
        Locale locale = Locale.US;
        String upperCase = str2.toUpperCase(locale);
        return PhoneNumberUtils.formatNumberToE164(strP, upperCase);
    }

    /**
     * Returns an upper-case two-letter country: callerCountry when it is exactly two letters, else
     * the first two-character value among network, SIM and default-locale countries, else US.
     * Example: "de" gives "DE"; an empty setting with network "" and SIM "fr" gives "FR".
     */
    public static String resolveCountryCode(Context context, JSONObject workspace) {
        JSONObject settings = workspace.optJSONObject("settings");
        Object found = null;
        String simCountry = "";
        String configured;
        if (settings != null) {
            configured = settings.optString("callerCountry", "");
        } else {
            configured = null;
        }
        // A missing settings object is handled the same as an empty callerCountry.
        if (configured == null) {
            configured = "";
        }
        Pattern pattern = Pattern.compile("[A-Za-z]{2}");
        if (pattern.matcher(configured).matches()) {
            return configured.toUpperCase(Locale.US);
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        String networkCountry = "";
        // A telephony lookup that throws leaves its value as an empty string, which the length
        // check below then skips.
        try {
            networkCountry = telephonyManager.getNetworkCountryIso();
        } catch (Exception e) {
        }
        try {
            simCountry = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
        }
        // First two-letter code among the network, SIM and locale countries.
        Iterator iterator = ArrayUtils.listOf(new String[]{networkCountry, simCountry, Locale.getDefault().getCountry()}).iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            if (((String) candidate).length() == 2) {
                found = candidate;
                break;
            }
        }
        String country = (String) found;
        String result;
        if (country != null) {
            result = country.toUpperCase(Locale.US);
        } else {
            result = "US";
        }
        return result;
    }

    /**
     * Returns a status map for the card. The lock-screen path is taken only when the workspace is
     * not pending removal, callerShowWhenLocked is on and the keyguard is locked; every other case
     * goes to CallerCardController.show.
     */
    public static Map showCallerCard(Context context, JSONObject workspace, JSONObject jSONObject, JSONObject jSONObject2) {
        try {
            if (!CloudAccountManager.isAccountRemovalPending(CloudAccountManager.pendingRemovalKey, workspace) && isShowWhenLocked(workspace) && ((KeyguardManager) context.getSystemService(KeyguardManager.class)).isKeyguardLocked()) {
                Intent intentBuildCardIntent = buildCardIntent(context, workspace, jSONObject, jSONObject2);
                // The notification is posted before startActivity so the user has a tap target
                // carrying the same card intent if the popup launch is refused.
                showNotification(context, jSONObject, false, PendingIntent.getActivity(context, 7418, intentBuildCardIntent, 201326592));
                try {
                    context.startActivity(intentBuildCardIntent);
                } catch (Exception unused) {
                    lastStatusMessage = "Android blocked the lock-screen popup. Tap the Client call notification to request the card.";
                    lastBlockedTime = System.currentTimeMillis();
                }
                // shown is false because the activity was only asked to start; requested tells the
                // caller a launch was attempted.
                return MapUtils.mapOf(new Pair[]{new Pair("shown", Boolean.FALSE), new Pair("requested", Boolean.TRUE), new Pair("reason", "Lock-screen card requested. If Android blocks the popup, tap the Client call notification.")});
            }
            CallerCardTasks tasks = CallerCardController.tasks;
            return CallerCardController.show(context, workspace, jSONObject, jSONObject2, null);
        } catch (Exception unused2) {
            CallerCardTasks tasks = CallerCardController.tasks;
            CallerCardController.closeCard();
            showNotification(context, jSONObject, true, null);
            return MapUtils.mapOf(new Pair[]{new Pair("shown", Boolean.FALSE), new Pair("reason", "Android could not display this caller card. Open the client record instead.")});
        }
    }

    /**
     * Shows the card for a client with a fresh call draft built from "preview", the active
     * business id and the client, going through the same lock checks as a real call.
     */
    public static Map previewCallerCard(MainActivity mainActivity, JSONObject workspace, JSONObject jSONObject) throws JSONException {
        return showCallerCard(mainActivity, workspace, jSONObject, FollowUpReminders.createCallDraft("preview", CloudAccountManager.getActiveBusinessId(workspace), jSONObject));
    }

    /**
     * Posts the client-call notification under the fixed id 100002, so each call replaces the
     * previous one. With z true the title and text carry no client name; otherwise the title is
     * the client's name, falling back to the translated "Client call".
     */
    public static void showNotification(Context context, JSONObject jSONObject, boolean z, PendingIntent pendingIntent) {
        try {
            // The channel must exist before notify, since Android 8 and later drop notifications
            // posted to an unknown channel.
            FollowUpReminders.createNotificationChannels(context);
            Notification.Builder builderColor = new Notification.Builder(context, "belnolia_client_cards_v1").setSmallIcon(R.drawable.ic_crm_notification).setContentTitle(z ? LocalizedText.translate(context, "Client call") : jSONObject.optString("name", LocalizedText.translate(context, "Client call"))).setContentText(LocalizedText.translate(context, z ? "Unlock Circles AI to view client details." : "Open the client record for notes and your call recap."));
            if (pendingIntent == null) {
                String string = jSONObject.optString("id");
                // Without a supplied PendingIntent, a tap opens this client's record through the
                // default open intent.
                pendingIntent = FollowUpReminders.buildDefaultOpenIntent(context, string, null, null, 28);
            }
            // Auto-cancel removes it on tap, and setTimeoutAfter cancels it after 120000 ms, two
            // minutes, if untouched.
            Notification notificationBuild = builderColor.setContentIntent(pendingIntent).setAutoCancel(true).setTimeoutAfter(120000L).setVisibility(0).setColor(Color.rgb(8, 127, 140)).build();
            context.getSystemService(NotificationManager.class).notify(100002, notificationBuild);
        } catch (Exception unused) {
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates unchanged and
        // unwrapped.
        throw (T) thrown;
    }
}
