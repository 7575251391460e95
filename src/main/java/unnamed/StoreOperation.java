package unnamed;

import java.util.LinkedHashMap;

/**
 * Edit of a DataStoreHolder's preferences. Kind 6, invoked as (scope, continuation), runs the edit
 * on the holder's store to its end and returns the new preferences. Kind 7 is the transform it
 * hands the store: invoked as (preferences, continuation), it lets action change a mutable copy.
 */
public final class StoreOperation implements Function2 {
    public final Object holder;
    public final Object action;
    public final Object continuation;
    public final int kind;

    public StoreOperation(Object holder, Object action, Object continuation, int kind) {
        this.holder = holder;
        this.action = action;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        if (this.kind == 6) {
            Resolver store = ((DataStoreHolder) this.holder).dataStore;
            return store.resolve(new StoreOperation(null, this.action, null, 7), (Continuation) second);
        }
        DataStorePreferences copy = new DataStorePreferences(new LinkedHashMap(((MutablePreferences) first).toMap()), false);
        ((FrameHandler) this.action).invoke(copy);
        return copy;
    }
}
