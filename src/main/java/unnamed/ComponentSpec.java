package unnamed;

import java.util.Set;

/**
 * One component: the keys it provides, the dependencies it declares, how it is instantiated and
 * the factory that makes it. type 0 registers a single value per key, type 1 adds the value to the
 * key's set. Components are made as {@link RegistrarComponent}, the name the registrar processor reads.
 */
public class ComponentSpec {
    /** Name for tracing; null when the component has none. */
    public final String name;
    /** ScopeKeys the instance is registered under. */
    public final Set providedInterfaces;
    /** Dependency entries the factory may ask for. */
    public final Set dependencies;
    /** 0 lazy, 1 eager, 2 eager only in the default app; kept for the runtime, not read here. */
    public final int instantiation;
    /** 0 single value, 1 set contribution. */
    public final int type;
    public final InstanceFactory factory;
    /** Event classes the component publishes. */
    public final Set publishedEvents;

    public ComponentSpec(String name, Set providedInterfaces, Set dependencies, int instantiation, int type, InstanceFactory factory,
            Set publishedEvents) {
        this.name = name;
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }

    @Override
    public String toString() {
        return "Component<" + this.providedInterfaces + ">{" + this.instantiation + ", type=" + this.type + ", deps=" + this.dependencies + "}";
    }
}
