package unnamed;

import android.net.Uri;

/**
 * Link checks for openPlaySubscriptionManagement.
 */
public final class Closeables {
    private Closeables() {
    }

    /** Only this app's Play subscription management link passes; see AppHelpers.parseSubscriptionUri. */
    public static Uri parseUri(String link) {
        return AppHelpers.parseSubscriptionUri(link);
    }
}
