package unnamed;

import java.util.Set;

/**
 * What a component factory can ask for while building its instance. The other container names
 * (DependencyContainer, DependencyResolver, ComponentResolver, ComponentProvider, QualifiedComponentContainer) extend this
 * and only add their callers' method names.
 */
public interface ComponentContainer {
    /** The instance registered for the unqualified type, or null when none is. */
    Object get(Class type);

    /** The instance registered under key, or null when none is. */
    Object getQualified(ScopeKey key);

    /** A provider of the unqualified type's instance, or null when none is registered. */
    LazyProvider getProvider(Class type);

    /** All instances contributed to the set key; empty when nothing contributes. */
    Set setOf(ScopeKey key);
}
