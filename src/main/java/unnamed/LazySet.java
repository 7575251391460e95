/*
 * Turns a set of providers into a set of their values once, on the first get. It then drops the
 * providers. Every later call returns a read-only view of that same concurrent set.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LazySet implements LazyProvider {
    public volatile Set pendingProviders;
    public volatile Set resolvedSet;

    @Override
    public final Object get() {
        // The unlocked check on the volatile field skips the lock after resolution; the inner
        // check stops a thread that waited on the lock from resolving a second time.
        if (this.resolvedSet == null) {
            synchronized (this) {
                if (this.resolvedSet == null) {
                    Set set = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    synchronized (this) {
                        for (LazyProvider provider : (Set<LazyProvider>) this.pendingProviders) {
                            set.add(provider.get());
                        }
                        // Providers are released once read; after this only the resolvedSet check
                        // keeps later calls away from the loop.
                        this.pendingProviders = null;
                    }
                    // The set is published only after it is filled, so a reader passing the
                    // unlocked check never sees a partly built set.
                    this.resolvedSet = set;
                }
            }
        }
        return Collections.unmodifiableSet(this.resolvedSet);
    }
}
