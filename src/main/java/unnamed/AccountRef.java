package unnamed;

/**
 * The owner of an EncodedKey or QueryKey: two references are equal when their ids are.
 */
public final class AccountRef {
    public final String id;

    public AccountRef(String id) {
        this.id = id;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof AccountRef && this.id.equals(((AccountRef) other).id);
    }

    @Override
    public final int hashCode() {
        return this.id.hashCode();
    }
}
