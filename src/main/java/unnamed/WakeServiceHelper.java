package unnamed;

import android.content.Context;

/**
 * Re-checks the wake service after account, business or voice profile changes.
 */
public class WakeServiceHelper {
    protected WakeServiceHelper() {
    }

    /** Stops a wake service whose account no longer checks out, else shows its state again (Pairs.refreshWake). */
    public static void refresh(Context context) {
        Pairs.refreshWake(context);
    }
}
