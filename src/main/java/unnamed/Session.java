package unnamed;

import android.content.Context;

/**
 * Whether an authorized wake listening session is running.
 */
public final class Session {
    private Session() {
    }

    /**
     * True only while the wake service runs and its account, business and access still check out;
     * the same as Pairs.resumeWake.
     */
    public static boolean isSignedIn(Context context) {
        return Pairs.resumeWake(context);
    }
}
