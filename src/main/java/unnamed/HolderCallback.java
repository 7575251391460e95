package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * Callbacks of a DataStoreHolder's store. Kind 0 answers a corrupt file (the exception) with empty
 * preferences, logging a warning; kind 1 gives the store's migrations for a context: none.
 */
public final class HolderCallback {
    public final DataStoreHolder holder;
    public final int kind;

    public HolderCallback(DataStoreHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    public final Object invoke(Object argument) {
        if (this.kind == 0) {
            Log.w("DataStoreHolder", "CorruptionException in " + this.holder.name + " DataStore.", (Throwable) argument);
            return new DataStorePreferences(true);
        }
        return new ArrayList();
    }
}
