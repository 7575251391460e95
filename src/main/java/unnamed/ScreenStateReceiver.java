package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by CrmCallerOverlayService for SCREEN_OFF (kind 1): when the screen goes off, the open
 * caller card is saved and closed, so client details are not left on screen for whoever turns it on.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final int kind;

    public ScreenStateReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            CallerCardController.closeCard();
        }
    }
}
