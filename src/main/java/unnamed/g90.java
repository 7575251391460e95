package unnamed;

/**
 * Preference key under the name the preference serializer uses; a is its name. See PreferenceKey.
 */
public final class g90 extends PreferenceKey {
    public final String a;

    public g90(String name) {
        super(name);
        this.a = name;
    }
}
