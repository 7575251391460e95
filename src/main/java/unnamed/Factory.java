package unnamed;

/** Name of {@link InstanceFactory} whose method is create. */
public interface Factory extends InstanceFactory {
    Object create(ComponentContainer container);

    @Override
    default Object resolve(DependencyContainer container) {
        return create(container);
    }
}
