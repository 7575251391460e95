package unnamed;

import android.hardware.biometrics.BiometricPrompt;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Answers authenticate from the screen-lock prompt and frees the activity for the next unlock:
 * true when the user unlocked, false when the user or the system cancelled, and the prompt's
 * error text for any other error (e.g. too many attempts). A single failed attempt keeps the
 * prompt open and answers nothing.
 */
public final class UnlockCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final MethodResult result;

    public UnlockCallback(MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        this.activity.unlockSignal = null;
        this.result.success(Boolean.TRUE);
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        this.activity.unlockSignal = null;
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON) {
            this.result.success(Boolean.FALSE);
            return;
        }
        this.result.error("CRM_ACTION_FAILED", errString != null ? errString.toString() : "Screen lock authentication is unavailable.", null);
    }
}
