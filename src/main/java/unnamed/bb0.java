package unnamed;

/**
 * Obfuscated name of {@link ScopeKey} (a qualified key); equal to a ScopeKey with the same classes.
 */
public final class bb0 extends ScopeKey {
    public bb0(Class qualifier, Class type) {
        super(qualifier, type);
    }
}
