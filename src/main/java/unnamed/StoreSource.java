package unnamed;

import android.content.Context;

/**
 * Opens the heartbeat storage named fileName when first asked (kind 1 is the only kind callers
 * use; every kind opens the store).
 */
public final class StoreSource implements LazyProvider {
    public final Context context;
    public final int kind;
    public final String fileName;

    public StoreSource(Context context, int kind, String fileName) {
        this.context = context;
        this.kind = kind;
        this.fileName = fileName;
    }

    @Override
    public Object get() {
        return new HeartbeatStore(this.context, this.fileName);
    }
}
