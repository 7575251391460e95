package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * WakeServiceHelper under the name some callers use, with the wake status beside it.
 */
public final class WakeServiceCompanion extends WakeServiceHelper {
    private WakeServiceCompanion() {
    }

    /** The wake status {active, paused, foreground} (Pairs.wakeStatus). */
    public static Map snapshot(Context context) {
        return Pairs.wakeStatus(context);
    }
}
