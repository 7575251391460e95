package unnamed;

/** Name of {@link InstanceFactory} that takes a {@link ComponentResolver}. */
public interface ComponentFactory extends InstanceFactory {
    Object resolve(ComponentResolver container);

    @Override
    default Object resolve(DependencyContainer container) {
        return resolve((ComponentResolver) container);
    }
}
