package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import org.json.JSONException;

/**
 * FollowUpReminders under the name the call and test-notification code uses: INSTANCE,
 * createCallDraft and saveCallerDraft are its members; the two below are its methods under other
 * names.
 */
public final class Sampling extends FollowUpReminders {
    private Sampling() {
        super(0);
    }

    public static void showTestNotification(MainActivity activity) throws JSONException {
        sendTestNotification(activity);
    }

    public static boolean isMapsUrl(String url) {
        return isGoogleMapsUrl(url);
    }
}
