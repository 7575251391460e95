package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Follow-up of a cloud session change (sign-in, account switch, sign-out to the device).
 */
public final class SessionStore {
    private SessionStore() {
    }

    /**
     * Re-checks wake listening against the new account, so a wake session of the previous account
     * stops; the same as WakeServiceHelper.refresh.
     */
    public static void refresh(MainActivity activity) {
        WakeServiceHelper.refresh(activity);
    }
}
