package unnamed;

import android.content.Context;

/**
 * Stops wake listening, e.g. when the business it listens for is reset.
 */
public final class WakeServiceControl {
    private WakeServiceControl() {
    }

    /** Same as Pairs.disableWakeListening; gives {active: false}. */
    public static java.util.Map stop(Context context) {
        return Pairs.disableWakeListening(context);
    }
}
