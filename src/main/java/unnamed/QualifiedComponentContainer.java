package unnamed;

/** Obfuscated name of {@link ComponentContainer}: f(key) is getQualified(key). */
public interface QualifiedComponentContainer extends ComponentContainer {
    default Object f(QualifiedKey key) {
        return getQualified(key);
    }
}
