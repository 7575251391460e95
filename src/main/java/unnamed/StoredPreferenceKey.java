package unnamed;

/**
 * Preference key under the name the preference serializer uses; a is its name. See PreferenceKey.
 */
public final class StoredPreferenceKey extends PreferenceKey {
    public final String a;

    public StoredPreferenceKey(String name) {
        super(name);
        this.a = name;
    }
}
