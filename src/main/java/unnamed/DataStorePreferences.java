package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preferences under the names the preference serializer uses: a is the map, a() the read-only
 * copy, b() the frozen check and d(key, value) the setter. See MutablePreferences.
 */
public final class DataStorePreferences extends MutablePreferences {
    public final LinkedHashMap a;

    public DataStorePreferences(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }

    public DataStorePreferences(LinkedHashMap entries, boolean frozen) {
        super(entries, frozen);
        this.a = entries;
    }

    public final Map a() {
        return toMap();
    }

    public final void b() {
        ensureNotEditing();
    }

    public final void d(PreferenceKey key, Object value) {
        set(key, value);
    }
}
