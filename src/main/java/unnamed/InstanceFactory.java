package unnamed;

/**
 * Builds a component's instance from the container. The other factory names (Factory,
 * ComponentCreator, ComponentFactory, ExecutorResolver, ContainerInstanceFactory) extend this and route resolve to their
 * own method; the container passed in is always a {@link ComponentBase}, which has every name.
 */
public interface InstanceFactory {
    Object resolve(DependencyContainer container);
}
