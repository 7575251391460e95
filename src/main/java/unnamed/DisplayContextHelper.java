package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

/**
 * Helpers for API-specific pieces of the unlock prompt and the caller card.
 */
public final class DisplayContextHelper {
    private DisplayContextHelper() {
    }

    /** The unlock prompt's description, as the confirm-credential screen shows it. */
    public static BiometricPrompt.Builder withDescription(BiometricPrompt.Builder builder) {
        return builder.setDescription("Enter your phone screen lock to continue.");
    }

    /**
     * A window context for the caller card overlay (TYPE_APPLICATION_OVERLAY, 2038) on the given
     * display context, so the window manager reports that display's real metrics (API 30+).
     */
    public static Context wrap(Context displayContext) {
        return displayContext.createWindowContext(2038, null);
    }
}
