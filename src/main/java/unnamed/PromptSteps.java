package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

/**
 * Steps that build the app unlock prompt (API 30 and later): a BiometricPrompt titled "Unlock
 * Beacon Desk" that accepts a strong biometric or the device screen lock.
 */
public final class PromptSteps {
    private PromptSteps() {
    }

    /** The prompt needs API 30 for device-credential authenticators. */
    public static void check() {
        if (Build.VERSION.SDK_INT < 30) {
            throw new IllegalStateException("Screen lock authentication is unavailable.");
        }
    }

    public static BiometricPrompt.Builder create(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    public static BiometricPrompt.Builder withTitle(BiometricPrompt.Builder builder) {
        return builder.setTitle("Unlock Beacon Desk");
    }

    /** A strong biometric or the device screen lock. */
    public static BiometricPrompt.Builder withCredentials(BiometricPrompt.Builder builder) {
        return builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG
                | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
    }
}
