package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preferences under the names the preference serializer uses: a is the map, a() the read-only
 * copy, b() the frozen check and d(key, value) the setter. See MutablePreferences.
 */
public final class o60 extends MutablePreferences {
    public final LinkedHashMap a;

    public o60(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }

    public o60(LinkedHashMap entries, boolean frozen) {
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
