package unnamed;

/** Name of {@link ComponentContainer} whose get takes a qualified key. */
public interface DependencyResolver extends ComponentContainer {
    default Object get(ScopeKey key) {
        return getQualified(key);
    }
}
