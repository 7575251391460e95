package unnamed;

import android.content.Context;

/**
 * Scope fence of files the activity creates (recordings, imports, captures): the current scope
 * key, and the record of which scope a new file belongs to.
 */
public final class BusinessState {
    private BusinessState() {
    }

    /**
     * The scope key of the active business and account (connection scope, access epoch and reset
     * count); the same as AudioPreparer.currentScopeKey.
     */
    public static String activeBusinessId(Context context) {
        return AudioPreparer.currentScopeKey(context);
    }

    /** Records that the library file name was made under scopeKey; the same as AudioPreparer.rememberOwner. */
    public static void register(String name, String scopeKey) {
        AudioPreparer.rememberOwner(name, scopeKey);
    }
}
