package unnamed;

import android.content.Context;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Offline team access files of one business: its grant in offline-crm-access.bin and its offline
 * CRM snapshot file. Callers hold CloudAccountManager.lock, as OfflineCrmAccess does.
 */
public final class BusinessFiles {
    private BusinessFiles() {
    }

    /** Removes the business's offline access grant; the same as OfflineCrmAccess.removeOfflineGrant. */
    public static void clear(Context context, String businessId) {
        try {
            OfflineCrmAccess.removeOfflineGrant(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** The offline snapshot file name of the business; the same as OfflineCrmAccess.cacheFileName. */
    public static String fileName(String businessId) throws IOException, NoSuchAlgorithmException {
        return OfflineCrmAccess.cacheFileName(businessId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
