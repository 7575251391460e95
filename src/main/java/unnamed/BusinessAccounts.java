package unnamed;

import android.content.Context;

/**
 * The local business registry under the name the credential store uses.
 */
public final class BusinessAccounts {
    public static final BusinessAccounts instance = new BusinessAccounts();

    private BusinessAccounts() {
    }

    /**
     * The account that owns a local business ("device" for personal); the same as
     * FollowUpReminders.KIND_3.ownerIdOf, which throws for an unknown business.
     */
    public String userIdFor(Context context, String businessId) {
        try {
            return FollowUpReminders.KIND_3.ownerIdOf(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
