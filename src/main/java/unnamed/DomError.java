package unnamed;

/**
 * WebAuthn DOM error carried by a passkey creation failure. name is the error's type string,
 * e.g. "androidx.credentials.TYPE_ABORT_ERROR"; the failure's own type is a fixed prefix plus it.
 */
public abstract class DomError {
    public final String name;

    public DomError(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
