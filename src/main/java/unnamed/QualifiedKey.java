package unnamed;

/**
 * Obfuscated name of {@link ScopeKey} (a qualified key); equal to a ScopeKey with the same classes.
 */
public final class QualifiedKey extends ScopeKey {
    public QualifiedKey(Class qualifier, Class type) {
        super(qualifier, type);
    }
}
