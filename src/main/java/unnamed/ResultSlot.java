package unnamed;

import java.util.Map;

/**
 * The registry an API call records its pending result in; pendingResults is the registry's own
 * listeners map.
 */
public final class ResultSlot extends ListenerRegistry {
    public final Map pendingResults = this.listeners;
}
