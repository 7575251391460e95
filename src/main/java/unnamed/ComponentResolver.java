package unnamed;

import java.util.Set;

/** Name of {@link ComponentContainer} whose set lookup is called getSet. */
public interface ComponentResolver extends ComponentContainer {
    default Set getSet(ScopeKey key) {
        return setOf(key);
    }
}
