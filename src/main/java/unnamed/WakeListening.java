package unnamed;

import android.content.Context;

/**
 * Whether wake listening is on, for screens that must not play audio meanwhile.
 */
public final class WakeListening {
    private WakeListening() {
    }

    /** True while the wake service runs and its account still checks out (Pairs.resumeWake). */
    public static boolean isActive(Context context) {
        return Pairs.resumeWake(context);
    }
}
