package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved-state providers by key; saveState collects each provider's bundle under its key. */
public final class StateRegistry {
    public final LinkedHashMap<String, BundleProvider> providers = new LinkedHashMap<>();

    public final Bundle saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, BundleProvider> entry : this.providers.entrySet()) {
            state.putBundle(entry.getKey(), entry.getValue().getBundle());
        }
        return state;
    }
}
