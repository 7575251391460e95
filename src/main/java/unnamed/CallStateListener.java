/*
 * Forwards every telephony call-state code to CloudAccountManager; the phone number string is
 * ignored.
 */
package unnamed;

import android.telephony.PhoneStateListener;

public final class CallStateListener extends PhoneStateListener {
    @Override
// android.telephony.PhoneStateListener
    public final void onCallStateChanged(int n, String string) {
        CloudAccountManager.onCallStateChanged(n);
    }
}
