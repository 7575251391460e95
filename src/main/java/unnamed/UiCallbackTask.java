package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

/**
 * Runs on the UI thread with freshly loaded CRM state (kind 0): applies its app-lock and
 * screenshot settings to the activity, as ApplySavedSecurityTask does after a write.
 */
public final class UiCallbackTask implements Runnable {
    public final MainActivity activity;
    public final String data;
    public final int kind;

    public UiCallbackTask(MainActivity activity, String data, int kind) {
        this.activity = activity;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.activity.applySecuritySettings(this.data);
    }
}
