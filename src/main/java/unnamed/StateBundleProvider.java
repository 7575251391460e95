/*
 * Collects saved state into one Bundle: a copy of savedState plus each handle's bundle, taken from
 * a lazily created HandlesModel, under the handle's key. Building the bundle clears pending.
 */
package unnamed;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

public final class StateBundleProvider implements BundleProvider {
    public final StateRegistry holder;
    public final SynchronizedLazy stateFlow;
    public Bundle savedState;
    public boolean pending;

    public StateBundleProvider(StateRegistry registryHolder, StoreOwner navBackStackEntry) {
        holder = registryHolder;
        // The HandlesModel is created only on the first getValue call.
        stateFlow = new SynchronizedLazy(new DeferredValue(3, navBackStackEntry));
    }

    @Override
    public final Bundle getBundle() {

        Bundle bundle = new Bundle();
        Bundle bundle2 = this.savedState;
        if (bundle2 != null) {
            // putAll copies the top-level entries, so adding handle bundles never alters
            // savedState itself.
            bundle.putAll(bundle2);
        }

        HandlesModel navBackStackEntryImpl = (HandlesModel) stateFlow.getValue();
        Iterator iterator = navBackStackEntryImpl.handles.entrySet().iterator();
        // Each registered handle's non-empty saved state is put under the handle's key.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Bundle state = ((BundleProvider) entry.getValue()).getBundle();
            // Compared by identity, so only the shared Bundle.EMPTY is skipped; a handle's entry
            // replaces any savedState entry under the same key.
            if (state != Bundle.EMPTY) bundle.putBundle((String) entry.getKey(), state);
        }
        pending = false;
        return bundle;
    }
}
