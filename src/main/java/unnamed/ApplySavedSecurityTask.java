/*
 * Runnable that hands a stored message to MainActivity.applySecuritySettings when it runs, for
 * example after being posted to a handler or executor. The activity, message and kind are fixed at
 * construction.
 */
package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

public final class ApplySavedSecurityTask implements Runnable {
    /**
     * Picks the switch branch in run: 0 takes the first case and any other value takes the
     * default, which makes the same call.
     */
    public final int kind;
    public final MainActivity activity;
    public final String message;

    public ApplySavedSecurityTask(MainActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String message = this.message;
        MainActivity activity = this.activity;
        // Both kinds apply the message as security settings, so kind does not change the outcome.
        switch (kind) {
            case 0: {
                int delay = MainActivity.DELAY_MS;
                activity.applySecuritySettings(message);
                return;
            }
            default: {
                int delay = MainActivity.DELAY_MS;
                activity.applySecuritySettings(message);
                return;
            }
        }
    }
}
