package unnamed;

import android.content.Context;

/**
 * Outgoing delivery work of a business, stopped first when the business is reset.
 */
public final class SyncCoordinator {
    public static final SyncCoordinator INSTANCE = new SyncCoordinator();

    private SyncCoordinator() {
    }

    /**
     * Refuses while a send of the business runs; otherwise drops its outbox entries, their alarms
     * and notifications; the same as DeliveryOutbox.removeWorkspaceData.
     */
    public void cancelBusiness(Context context, String businessId) {
        try {
            DeliveryOutbox.instance.removeWorkspaceData(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
