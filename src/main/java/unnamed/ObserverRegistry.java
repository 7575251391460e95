/*
 * Pairs an ObserverCallback with two initially empty hash sets, one of observers and one of
 * pending removals.
 */
package unnamed;

import java.util.HashSet;

public final class ObserverRegistry {

    public final ObserverCallback callback;
    public final HashSet<Object> observers = new HashSet<>();
    public final HashSet<Object> pendingRemovals = new HashSet<>();

    public ObserverRegistry(final ObserverCallback callback) {
        this.callback = callback;
    }
}
