package unnamed;

import android.telephony.PhoneStateListener;

/**
 * Call-state listener for releases before API 31 (registered with LISTEN_CALL_STATE). Like
 * CallStateListener it passes only the state on; the number is dropped.
 */
public final class LegacyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        CloudAccountManager.onCallStateChanged(state);
    }
}
