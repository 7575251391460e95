package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-process component runtime. Each registered component gets one instance, made by its factory
 * on the first request with this runtime as the container. A single-value key (type 0) maps to one
 * component, and a second component for the same key is refused; a set key (type 1) collects the
 * instances of every component that contributes to it. Lookups of keys nobody registered give null
 * (or an empty set).
 */
public class ComponentBase implements DependencyContainer, DependencyResolver, ComponentResolver, ComponentProvider, QualifiedComponentContainer {
    /** A LazyValue per single key (ScopedKey with false), a LazySet per set key (true). */
    public final HashMap<ScopedKey, LazyProvider> providers = new HashMap<>();

    /** Registers the registrar's components, passed through processor first when it is not null. */
    public final void addRegistrar(ComponentRegistrar registrar, RegistrarProcessor processor) {
        List components = processor != null ? processor.C(registrar) : registrar.getComponents();
        for (Object component : components) {
            add((ComponentSpec) component);
        }
    }

    /** Registers a ready-made value under key, as a component whose factory returns it. */
    public final void addValue(ScopeKey key, Object value) {
        RegistrarComponent component = new RegistrarComponent(null, Collections.singleton(key), Collections.emptySet(), 0, 0, container -> value, Collections.emptySet());
        add(component);
    }

    public final synchronized void add(ComponentSpec component) {
        LazyValue instance = new LazyValue(() -> component.factory.resolve(this));
        for (Object provided : component.providedInterfaces) {
            ScopeKey key = (ScopeKey) provided;
            if (component.type == 0) {
                ScopedKey single = new ScopedKey(key, false);
                if (this.providers.containsKey(single)) {
                    throw new IllegalArgumentException("Multiple components provide " + key + ".");
                }
                this.providers.put(single, instance);
                continue;
            }
            ScopedKey setKey = new ScopedKey(key, true);
            LazySet set = (LazySet) this.providers.get(setKey);
            if (set == null) {
                set = new LazySet();
                set.pendingProviders = new HashSet();
                this.providers.put(setKey, set);
            }
            // A set already handed out gets the new instance at once; otherwise it is made with the
            // rest on the set's first use.
            synchronized (set) {
                if (set.resolvedSet != null) {
                    set.resolvedSet.add(instance.get());
                } else {
                    set.pendingProviders.add(instance);
                }
            }
        }
    }

    public final synchronized LazyProvider providerFor(ScopeKey key, boolean set) {
        return this.providers.get(new ScopedKey(key, set));
    }

    @Override
    public final Object get(Class type) {
        return getQualified(ScopeKey.of(type));
    }

    @Override
    public final Object getQualified(ScopeKey key) {
        LazyProvider provider = providerFor(key, false);
        return provider == null ? null : provider.get();
    }

    @Override
    public final LazyProvider getProvider(Class type) {
        return providerFor(ScopeKey.of(type), false);
    }

    @Override
    public final Set setOf(ScopeKey key) {
        LazyProvider provider = providerFor(key, true);
        return provider == null ? Collections.emptySet() : (Set) provider.get();
    }
}
