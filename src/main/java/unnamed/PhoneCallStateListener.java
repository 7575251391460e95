/*
 * Forwards each call state that Android's TelephonyCallback reports, unchanged, to
 * CloudAccountManager.onCallStateChanged.
 */
package unnamed;

import android.telephony.TelephonyCallback;

public final class PhoneCallStateListener extends TelephonyCallback
        implements TelephonyCallback.CallStateListener {
    @Override
    public final void onCallStateChanged(int state) {
        CloudAccountManager.onCallStateChanged(state);
    }
}
