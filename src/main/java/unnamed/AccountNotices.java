package unnamed;

import org.json.JSONObject;

/**
 * Account access notices of a cloud session.
 */
public final class AccountNotices {
    private AccountNotices() {
    }

    /**
     * True when the session carries a notice to resolve first (legal review required or a
     * deletion in progress); the same as ChannelUtils.hasAccessNotice.
     */
    public static boolean hasAccessNotice(JSONObject session) {
        return ChannelUtils.hasAccessNotice(session);
    }
}
