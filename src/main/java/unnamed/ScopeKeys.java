package unnamed;

import android.content.Context;

/**
 * The scope key under the name the live voice call uses.
 */
public final class ScopeKeys {
    private ScopeKeys() {
    }

    /** The current connection scope, access epoch and reset count; the same as AudioPreparer.currentScopeKey. */
    public static String currentScopeKey(Context context) {
        return AudioPreparer.currentScopeKey(context);
    }
}
