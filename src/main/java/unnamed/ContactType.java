package unnamed;

/**
 * A key type of EncodedKey and QueryKey. Each type is one shared instance, so keys compare their
 * types by identity.
 */
public final class ContactType {
    public final String name;

    public ContactType(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
